/*
 * Models one bin's collection route; Gson reads CollectionRouteID into _id.
 */
package com.weltevel.binovation.data;

import com.google.gson.annotations.SerializedName;

public class CollectionRoute {
    @SerializedName("CollectionRouteID")
    public Long             _id;
    public long             BinID;
    public String           NextCollection;
    public String           AllDates;

    /**
     * Transient, so Gson's default setup skips it.
     */
    public transient String[]      Dates;
}
