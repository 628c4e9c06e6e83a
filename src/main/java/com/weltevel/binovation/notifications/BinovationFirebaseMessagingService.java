/*
 * Receives push messages and shows each one as a system notification that opens MainActivity.
 * onMessageReceived reads type, url and title into instance fields, and sendNotification then
 * reads those fields to attach intent extras. The fields must therefore be set before
 * sendNotification is called. Data payloads are checked first; a message with no data but a
 * notification block uses that block's title and body and clears the type and url.
 * sendNotification builds a PendingIntent and a notification on the "pushmessage-001" channel,
 * registers that channel on Android 8.0 and later, and posts the notification under a fresh id.
 */
package com.weltevel.binovation.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.MainActivity;
import com.weltevel.binovation.utils.NotificationUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class BinovationFirebaseMessagingService extends FirebaseMessagingService {

    private final static String TAG = "Tag" + BinovationFirebaseMessagingService.class.getSimpleName();
    /**
     * These fields outlive a single message; each message sets all three before it is shown.
     */
    String notificationTyp = "";
    String notificationUrl;
    String title = "Bin-Ovation Notification";
    private final static int NOTIFICATION_ID = 2;

    @Override
    public void onNewToken(String token) {
        // Only the superclass runs; the new token is not stored or sent anywhere here.
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // When a message has both a data payload and a notification block, only the data fields
        // are used.
        if (remoteMessage.getData() != null && !remoteMessage.getData().isEmpty()) {
            // Check if message contains a data payload.
            notificationTyp = remoteMessage.getData().get("ntype");
            notificationUrl = remoteMessage.getData().get("url");
            // A data message without "title" sets the field to null.
            title = remoteMessage.getData().get("title");
            String body  = remoteMessage.getData().get("body");

            sendNotification(title, body);
        } else {
            // Notification-only messages carry no type or url, and use their own title and body.
            if (remoteMessage.getNotification() != null) {
                notificationTyp = "";
                notificationUrl = null;
                title = remoteMessage.getNotification().getTitle();
                String body = remoteMessage.getNotification().getBody();
                sendNotification(title, body);
            }
        }

    }


    private void sendNotification(String title, String body) {
        PendingIntent pendingIntent;

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A data message without "ntype" leaves this null, so neither extra is added, even if a
        // url was sent. Notification-only messages set "", so both extras are added, with a null
        // url.
        if (null != notificationTyp) {
            intent.putExtra("notificationTyp", notificationTyp);
            intent.putExtra("url", notificationUrl);
        }

        // Uptime in milliseconds cast to int overflows after about 24.8 days (2^31 ms), giving
        // negative ids. Ids still differ unless two messages arrive in the same millisecond.
        int notificationId = (int) SystemClock.uptimeMillis();
        // The id is also the request code, so each notification keeps its own PendingIntent and
        // extras.
        pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), notificationId, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri notificationUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "pushmessage-001");

        int notificationIcon = R.drawable.ic_launcher;
        // On API 27 and below the notification uses the logo_bin icon and a green accent. Newer
        // versions use the launcher icon with no color set.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.O_MR1 ){
            notificationIcon = R.drawable.logo_bin;
            notificationBuilder.setColor(getResources().getColor(R.color.background_green));
        }

        notificationBuilder.setSmallIcon(notificationIcon)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(notificationUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel is registered right before notify on every message, so it exists even if
        // startup registration did not run. It uses the same id that was given to the builder
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtil.registerPushMessageNotificationChannel(this);
        }
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
