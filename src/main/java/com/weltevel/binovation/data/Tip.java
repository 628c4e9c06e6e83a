/*
 * Story whose row id Gson reads from the JSON key TipID.
 */
package com.weltevel.binovation.data;

import com.google.gson.annotations.SerializedName;

public class Tip extends Story
{
    @SerializedName( "TipID" )
    public Long _id;
}
