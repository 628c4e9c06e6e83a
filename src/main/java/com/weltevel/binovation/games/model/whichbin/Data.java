/*
 * Holds the object Gson fills from the JSON keys bin_data, bin_color and winCount, with
 * SerializedName binding each key to its field.
 */
package com.weltevel.binovation.games.model.whichbin;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Data {

    @SerializedName("bin_data")
    @Expose
    private List<BinDatum> binData = null;

    @SerializedName("bin_color")
    @Expose
    private List<String> binColor = null;

    /**
     * The fields are boxed or list types left null, so a key missing from the JSON stays null
     * rather than becoming zero or empty.
     */
    @SerializedName("winCount")
    @Expose
    private Integer winCount;

    public List<BinDatum> getBinData() {
        return binData;
    }

    public void setBinData(List<BinDatum> binData) {
        this.binData = binData;
    }

    public List<String> getBinColor() {
        return binColor;
    }

    public void setBinColor(List<String> binColor) {
        this.binColor = binColor;
    }

    public Integer getWinCount() {
        return winCount;
    }

    public void setWinCount(Integer winCount) {
        this.winCount = winCount;
    }
}
