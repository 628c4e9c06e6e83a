package com.weltevel.binovation.games.model.whichbin;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BinDatum {

    /**
     * Colour of the bin the product belongs in, matched case-insensitively against Data's
     * bin_color entries.
     */
    @SerializedName("bincolor")
    @Expose
    private String bincolor;

    /**
     * Product image path, relative to the bin_image_games_url string.
     */
    @SerializedName("image_url")
    @Expose
    private String imageUrl;

    @NonNull
    public String getBincolor() {
        return bincolor;
    }

    @NonNull
    public String getImageUrl() {
        return imageUrl;
    }
}
