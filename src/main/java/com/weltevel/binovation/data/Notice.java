/*
 * Holds one labelled notice text for a council; Gson reads NoticeID into _id.
 */
package com.weltevel.binovation.data;

import com.google.gson.annotations.SerializedName;

public class Notice {
    public int Active;
    public Long CouncilID;
    public String Label;
    @SerializedName("NoticeID")
    public Long _id;
    public String Text;
}
