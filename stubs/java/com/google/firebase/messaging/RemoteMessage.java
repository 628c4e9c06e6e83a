/*
 * Stand-in for the Firebase Cloud Messaging message class, which is not served here. It reads the
 * Bundle the push service delivers: keys under "gcm.notification." make up the notification part,
 * the other string extras (except the "gcm." / "google." bookkeeping keys and "from") are the data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Bundle mBundle;
    private Map<String, String> mData;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle;
    }

    public Map<String, String> getData() {
        if (mData == null) {
            Map<String, String> data = new HashMap<>();
            for (String key : mBundle.keySet()) {
                Object value = mBundle.get(key);
                if (value instanceof String && !key.startsWith("gcm.") && !key.startsWith("google.")
                        && !key.equals("from")) {
                    data.put(key, (String) value);
                }
            }
            mData = data;
        }
        return mData;
    }

    public Notification getNotification() {
        for (String key : mBundle.keySet()) {
            if (key.startsWith(NOTIFICATION_PREFIX)) {
                return new Notification(mBundle);
            }
        }
        return null;
    }

    public static class Notification {

        private final String mTitle;
        private final String mBody;

        Notification(Bundle bundle) {
            mTitle = bundle.getString(NOTIFICATION_PREFIX + "title");
            mBody = bundle.getString(NOTIFICATION_PREFIX + "body");
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}
