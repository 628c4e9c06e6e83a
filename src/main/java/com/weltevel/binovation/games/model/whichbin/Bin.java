/*
 * Gson wrapper whose one mapped field is the object under the response's Data key.
 */
package com.weltevel.binovation.games.model.whichbin;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Bin {

    @SerializedName("Data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }
}
