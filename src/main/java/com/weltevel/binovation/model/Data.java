/*
 * Gson-mapped article body that can also travel in an Intent or Bundle as a Parcelable. Gson fills
 * the five string fields through the no-argument constructor, and the Parcel constructor and
 * writeToParcel move the same fields in one fixed order.
 */
package com.weltevel.binovation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a priority article. The keys follow data.Story's field names.
 */
public class Data implements Parcelable {

    @SerializedName("Title")
    @Expose
    private String title;
    @SerializedName("Text")
    @Expose
    private String text;
    @SerializedName("LeadImage")
    @Expose
    private String leadImage;
    @SerializedName("VideoUrl")
    @Expose
    private String videoUrl;
    @SerializedName("VideoImageUrl")
    @Expose
    private String videoImageUrl;

    /**
     * Reads must follow the exact order of writeToParcel.
     */
    protected Data(Parcel in) {
        // Example: a parcel written as title, text, leadImage, videoUrl, videoImageUrl must be
        // read back in just that order, or the values land in the wrong fields.
        title = in.readString();
        text = in.readString();
        leadImage = in.readString();
        videoUrl = in.readString();
        videoImageUrl = in.readString();
    }

    /**
     * No-argument constructor for Gson.
     */
    public Data() {

    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getLeadImage() {
        return leadImage;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoImageUrl() {
        return videoImageUrl;
    }

    /**
     * Parcel.writeString accepts null, so fields the response left out survive the round trip as
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(leadImage);
        dest.writeString(videoUrl);
        dest.writeString(videoImageUrl);
    }

    /**
     * 0 because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by its name CREATOR when it rebuilds the object from a parcel;
     * createFromParcel hands off to the Parcel constructor.
     */
    public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel in) {
            return new Data(in);
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }
    };
}
