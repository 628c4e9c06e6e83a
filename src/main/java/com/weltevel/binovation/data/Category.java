/*
 * Models a product category and resolves its Icon file name to a drawable resource id.
 */
package com.weltevel.binovation.data;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class Category {

    @SerializedName("CategoryID")
    public Long    _id;
    public String  Name;
    public String  Icon;
    public String  DateModified;

    public int getImageResourceId(Context context) {
        try {
            // For example, "glass-jar.png" becomes glass_jar. A null Icon is caught below and
            // yields 0, the same value getIdentifier returns when nothing matches.
            String imageResourceName =  Icon.replace("-", "_").replace(".png", "");
            return context.getResources().getIdentifier(imageResourceName, "drawable", context.getPackageName());
        } catch (NullPointerException e) {
            return 0;
        }
    }

}
