/*
 * Wraps one priority-article response: a success flag, a nested Data payload, a creation date, a
 * timezone and a message, filled by Gson through the @SerializedName keys. It also implements
 * Parcelable so it can pass between Android components. writeToParcel writes the five fields with
 * writeValue, and CREATOR rebuilds an instance through the Parcel constructor, which reads them
 * back in the same order.
 */
package com.weltevel.binovation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PriorityArticleModel implements Parcelable {

    @SerializedName("Status")
    @Expose
    private Boolean status;
    @SerializedName("Data")
    @Expose
    private Data data;
    @SerializedName("CreatedDate")
    @Expose
    private String createdDate;
    @SerializedName("Timezone")
    @Expose
    private String timezone;
    @SerializedName("Message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Reads must follow the exact order of writeToParcel: status, data, createdDate, timezone,
     * message.
     * Using Data's class loader lets readValue rebuild the nested Data object.
     */
    protected PriorityArticleModel(Parcel in) {
        status = (Boolean) in.readValue(Boolean.class.getClassLoader());
        data = (Data) in.readValue(Data.class.getClassLoader());
        createdDate = (String) in.readValue(String.class.getClassLoader());
        timezone = (String) in.readValue(String.class.getClassLoader());
        message = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Used when Gson builds the object or when it is filled through setters; every field starts as
     * null.
     */
    public PriorityArticleModel() {

    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(status);
        dest.writeValue(data);
        dest.writeValue(createdDate);
        dest.writeValue(timezone);
        dest.writeValue(message);
    }

    @Override
    public int describeContents() {
        // No special content flags are reported for the written values.
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PriorityArticleModel> CREATOR = new Parcelable.Creator<PriorityArticleModel>() {
        @Override
        public PriorityArticleModel createFromParcel(Parcel in) {
            return new PriorityArticleModel(in);
        }

        @Override
        public PriorityArticleModel[] newArray(int size) {
            return new PriorityArticleModel[size];
        }
    };
}
