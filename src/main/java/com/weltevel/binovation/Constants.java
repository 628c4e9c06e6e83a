/*
 * Holds app-wide constants: notification channel ids, API endpoint details, a permission request
 * code and a council flag.
 */
package com.weltevel.binovation;

/**
 * Lists constants that are used throughout the application.
 */
public class Constants {

    public static final String NOTIFICATION_ALARM_CHANNEL_ID = "alarm-001";
    public static final String NOTIFICATION_PUSH_CHANNEL_ID = "pushmessage-001";

    public static final String API_URL = "https://admin.wastecollect.example/api/";

    public static final String API_VERSION = "3.0";
    /**
     * Sent with API_PASSWORD as HTTP basic credentials by BinovationActivity.imageAuthenticator
     * when an image request is challenged.
     */
    public static final String API_USERNAME = "";
    public static final String API_PASSWORD = "";

    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 11001;

    public static final boolean ALLOW_INACTIVE_COUNCILS = false;
}
