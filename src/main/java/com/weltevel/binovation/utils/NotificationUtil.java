package com.weltevel.binovation.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;

/**
 * Utility class for handling android OOE notification channels.  All channels should be registered
 * on application launch
 */
public class NotificationUtil {

    /**
     * Creates a new notification channel and registers it with the user
     * @param context The app context
     * @param channelId The channel ID to register
     * @param channelName The channel name to display in settings
     * @param description The description of the channel displayed in settings
     * @param enableLights Whether to enable lights for this channel
     * @return The core ID of the created channel, or null if api < 26 (android 8.0)
     */
    private static String createNotificationChannel(Context context, String channelId, String channelName, String description, Boolean enableLights) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The importance passed here is overridden below. Only the value set before
            // createNotificationChannel takes effect.
            int importance = NotificationManager.IMPORTANCE_NONE;
            NotificationChannel noti = new NotificationChannel(channelId, channelName, importance);
            noti.setDescription(description);
            noti.enableVibration(true);
            noti.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // enableLights is a Boolean and is unboxed here, so null throws NullPointerException.
            noti.enableLights(enableLights);
            noti.setImportance(NotificationManager.IMPORTANCE_HIGH);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Re-creating an existing id does not reset the importance or other user settings.
            // Only the name and description update.
            notificationManager.createNotificationChannel(noti);

            return channelId;
        }
        else {
            return null;
        }
    }

    /**
     * Should be called when the app starts.  Registers alarm notification channels for android 8.0+.
     * @param context The app context
     * @return The channel ID string that was registered, or null if api < 26 (android 8.0)
     */
    public static String registerAlarmsNotificationChannel(Context context)
    {
        return createNotificationChannel(context, "alarm-001", "Bin Reminders", "Reminders for scheduled bin pickups", true);
    }

    public static String registerPushMessageNotificationChannel(Context context)
    {
        // The id "pushmessage-001" must match the builder in BinovationFirebaseMessagingService.
        return createNotificationChannel(context, "pushmessage-001", "Council", "Notifications from your council", true);
    }

    /**
     * Check if a notification channel is enabled.
     * On API less than 26, returns whether notifications are enabled for the app.
     * @param context
     * @param channel Notification channel name
     * @return Whether or not the channel is enabled on this device
     */

    public static boolean isNotificationChannelEnabled(Context context, String channel) {
        // A null or empty id returns false before any version check.
        if (TextUtils.isEmpty(channel)) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // On API 26+ the channel must already be registered before this is called.
            NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(channel);
            return notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        // Below API 26 the channel argument is ignored and the app-wide setting is returned.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel getNotificationChannel(Context context, String channel) {
        // This repeats the @RequiresApi contract and returns null if called below API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            return mNotificationManager.getNotificationChannel(channel);
        }
        return null;
    }

    /**
     * This can be called on every launch, because registering an existing id does not reset user
     * choices.
     */
    public static void registerAllChannels(Context context)
    {
        registerAlarmsNotificationChannel(context);
        registerPushMessageNotificationChannel(context);
    }
}
