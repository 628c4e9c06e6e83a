/*
 * A Story whose JSON key NewsID fills the local _id.
 */
package com.weltevel.binovation.data;

import com.google.gson.annotations.SerializedName;

public class News extends Story {

    @SerializedName("NewsID")
    public Long _id; 
}
