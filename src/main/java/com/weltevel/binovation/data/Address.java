/*
 * Models one collection address row; Gson reads the JSON key CollectionAddressID into the local
 * _id column.
 */
package com.weltevel.binovation.data;

import com.google.gson.annotations.SerializedName;

public class Address {
    @SerializedName("CollectionAddressID")
    public Long     _id;
    public Long     CouncilID;
    public String   Number;
    public String   Address1;
    public String   Address2;
    public String   Town;
    public String   County;
    public String   Postcode;
    public String   Country;
    public String   DateModified;

    /**
     * Transient, so Gson's default setup neither reads nor writes these routes.
     */
    public transient CollectionRoute[]      CollectionRoutes;
}
