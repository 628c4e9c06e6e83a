/*
 * Holds one inbox notification as parsed from JSON. Each field is tied to its JSON key through
 * @SerializedName, so Gson fills the fields directly and the getters and setters only pass values
 * through. Every field is a String, so ids and the timestamp stay as the server's text and any
 * parsing is left to callers.
 */
package com.weltevel.binovation.inbox.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Datum implements Serializable {

    /**
     * Unlike the other fields, this key and field both start with a capital; Gson matches the key
     * string given here, not the field name.
     */
    @SerializedName("NotiUrl")
    @Expose
    private String NotiUrl;

    public String getNotiUrl() {
        return NotiUrl;
    }

    public void setNotiUrl(String notiUrl) {
        NotiUrl = notiUrl;
    }
    @SerializedName("notification_id")
    @Expose
    private String notificationId;
    @SerializedName("council_id")
    @Expose
    private String councilId;
    @SerializedName("notification")
    @Expose
    private String notification;
    @SerializedName("DeviceID")
    @Expose
    private String deviceID;
    @SerializedName("date_time")
    @Expose
    private String dateTime;
    @SerializedName("Title")
    @Expose
    private String title;
    /**
     * Being fixed, this lets Java serialization keep reading saved instances after compatible
     * class changes. Because it is static, Gson skips it when reading or writing JSON.
     */
    private final static long serialVersionUID = 7968541913899429086L;

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getCouncilId() {
        return councilId;
    }

    public void setCouncilId(String councilId) {
        this.councilId = councilId;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

}
