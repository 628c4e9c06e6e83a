/*
 * Gson response wrapper: a Status flag, a Message for the user on failure, and a list of Datum
 * entries under Data.
 */
package com.weltevel.binovation.inbox.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationData {

    @SerializedName("Status")
    @Expose
    private Boolean status;

    /**
     * Shown to the user when status is false.
     */
    @SerializedName("Message")
    @Expose
    private String message;

    @SerializedName("Data")
    @Expose
    private List<Datum> data = null;

    /**
     * A Boolean, so it is null when the response has no Status key.
     */
    public Boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<Datum> getData() {
        return data;
    }
}
