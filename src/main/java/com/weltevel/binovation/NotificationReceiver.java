/*
 * Handles the reminder alarm broadcast by turning every due reminder into one shared notification.
 * Each due reminder is moved to its next date, gets a new alarm unless its Frequency is "Never",
 * is saved, and both the Reminder and RemindersWithBins URIs are notified so observers reload.
 * Only reminders whose bin is found in the database add to the notification. If the first found
 * bin is the last due reminder, the notification is tailored to it (icon, colour, text). Otherwise
 * it lists all the bins in an inbox style. Tapping the notification opens MainActivity with
 * FragmentStartPosition 1.
 */
package com.weltevel.binovation;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import com.weltevel.binovation.activities.MainActivity;
import com.weltevel.binovation.data.Bin;
import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.data.Reminder;
import com.weltevel.binovation.utils.NotificationUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

public class NotificationReceiver extends BroadcastReceiver {


	private static final String TAG = "NotificationReceiver";
	/**
	 * One fixed id, so each alarm replaces the previous notification, and the same id is used to
	 * cancel it when no bin could be resolved.
	 */
	private static final int NOTIFICATION_ID = 1;
	/**
	 * On and off durations, in milliseconds, that are passed to setLights for the notification
	 * light.
	 */
	private static final int LIGHTS_ON = 600;
	private static final int LIGHTS_OFF = 50;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		Iterator<Reminder> dueReminders = Reminder.getDueReminders( context );
		
		// Returns before any channel is registered or any reminder is touched when nothing is due.
		if ( !dueReminders.hasNext() ){
			FirebaseCrashlytics.getInstance().log("Bin reminder alarm triggered but there are no pending collections");
			return;
		}

		// A null id selects the channel-less builder below.
		String channelId = NotificationUtil.registerAlarmsNotificationChannel(context);

		NotificationCompat.Builder builder;

		if ( channelId != null) {
			builder = new NotificationCompat.Builder(context, channelId);
		}else{
			// Building notification, using the older constructor for <O.
			builder = new NotificationCompat.Builder(context);
		}
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

		
		ArrayList<String> binNames = new ArrayList<String>();
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

		inboxStyle.setBigContentTitle("Bins to put out:");
		
		boolean firstLoop = true;
		
		while (dueReminders.hasNext()){
			
			Reminder reminder = dueReminders.next();
			// The bin is looked up before the reminder is advanced; a reminder whose bin is
			// missing is still advanced and saved but adds nothing to the notification.
			Bin bin = ContentProvider.getReadableCompartment().get( Bin.class, reminder.BinID );
			
			// Update the reminder as having notified at some point.
			reminder.updateLastNotificationDate();

			// Move on the reminder
			reminder.putReminderDateInFuture();
            // A "Never" reminder is still moved forward and saved, but no new alarm is set for it
            // here.
            if ( !reminder.Frequency.equals( "Never" ) )
                reminder.setNotificationAlarm( context.getApplicationContext() );

			// Saved before notifyChange so observers of the reminder row and of the joined
			// RemindersWithBins view read the updated dates.
			ContentProvider.getWriteableCompartment().put(reminder);
            context.getContentResolver().notifyChange(ContentProvider.getUriForTable("Reminder", reminder._id), null);
            context.getContentResolver().notifyChange(ContentProvider.getUriForTable("RemindersWithBins", reminder._id), null);

			// Resets to the launcher icon on each pass; only the single-bin branch below replaces
			// it with the bin image.
			builder.setSmallIcon(R.drawable.ic_launcher);
			
			if ( bin == null ){

				FirebaseCrashlytics.getInstance().log("Bin not found in database: " + reminder.toString() );

			} else {
				
				binNames.add( bin.Name );
				
				// firstLoop is cleared only once a bin is found, so for due reminders [missing
				// bin, bin A], bin A still gets the single-bin treatment.
				if ( firstLoop && !dueReminders.hasNext() ){
					
					// One bin, so we can customise notification to that.
					String binImageIdentifier = bin.getBinDrawableName();

					// getIdentifier returns 0 when no drawable has that name, which keeps the
					// launcher icon and skips the large icon.
					int imageResource = context.getResources().getIdentifier(
						binImageIdentifier, "drawable", context.getPackageName()
					);

					if ( imageResource > 0 ){

						builder.setSmallIcon(imageResource);

						// Calculate the correct thumbnail size.
						Resources resources = context.getResources();
						Bitmap placeholder = BitmapFactory.decodeResource(resources, imageResource);
						int originalItemWidth = placeholder.getWidth();
						int originalItemHeight = placeholder.getHeight();
						int newItemWidth = resources.getDimensionPixelSize(R.dimen.notification_large_icon_width);
						int newItemHeight = resources.getDimensionPixelSize(R.dimen.notification_large_icon_height);
						// Scales the longer side to the target and keeps the aspect ratio: a
						// 200x100 image with a 64x64 target gives scale 0.32 and a 64x32 icon; a
						// square image uses the target size as is.
						if (originalItemWidth > originalItemHeight){
							float scale = (newItemWidth / (float) originalItemWidth);
							newItemHeight = (int) (originalItemHeight * scale);
						}else if (originalItemHeight > originalItemWidth){
							float scale = (newItemHeight / (float) originalItemHeight);
							newItemWidth = (int) (originalItemWidth * scale);
						}

						builder.setLargeIcon(Bitmap.createScaledBitmap(placeholder, newItemWidth, newItemHeight, false));
					}


					// Update the flashing lights.
					if ( !bin.Colour.equals( "Black" ) )
						builder.setLights(bin.getBinTextColour(), LIGHTS_ON, LIGHTS_OFF);
					else
						builder.setLights( Color.parseColor("#9BDA32"), LIGHTS_ON, LIGHTS_OFF);
					
					// Alter the text options of the notification.
					builder.setContentTitle( bin.Name );
					builder.setContentText(
						"Time to put your " + bin.Name + (bin.Name.toLowerCase().endsWith("bin") ? "" : " Bin") + " out"
					);
					
				} else {
					
					// The title and light colour are set only by the first found bin, while every
					// found bin, the first included, becomes an inbox line.
					if ( firstLoop ){
						builder.setContentTitle( "Time to put your bins out" );
						builder.setLights( Color.parseColor("#9BDA32"), LIGHTS_ON, LIGHTS_OFF);
					}
					
					inboxStyle.addLine(bin.Name);
				}
				
				firstLoop = false;
			}
			
		}

		// Reached when every due reminder pointed to a bin missing from the database.
		if ( binNames.size() == 0 ){
			// Incase were got no reminders to show (Which shouldn't happen?!)
			// Clear the notification.
			notificationManager.cancel( NOTIFICATION_ID );
		} else{
			
			// The joined text, count and inbox style apply only to several names; a single bin's
			// text was already set inside the loop.
			if ( binNames.size() > 1 ){

				// More than one bin notification.
				builder.setContentText( StringUtils.join( binNames, ", " ) );
				builder.setTicker( "Bins: " + StringUtils.join( binNames, ", " ) );
				builder.setNumber( binNames.size() );

				builder.setStyle( inboxStyle );
			}
			
			builder.setPriority( NotificationCompat.PRIORITY_HIGH );
			builder.setSound( Settings.System.DEFAULT_NOTIFICATION_URI );


			// Create intent to show the revealed notification
			Intent inboxIntent = new Intent(context, MainActivity.class);
			inboxIntent.setAction("android.intent.action.MAINACTIVITY");
			// Passed to MainActivity so it can open at fragment position 1.
			inboxIntent.putExtra("FragmentStartPosition", 1);

			// Builds a back stack from MainActivity's declared parents, so Back from the opened
			// screen moves through them.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(MainActivity.class);
			stackBuilder.addNextIntent(inboxIntent);

			// FLAG_UPDATE_CURRENT makes a pending intent already held under request code 34 take
			// the new extras; FLAG_IMMUTABLE is added only on API 23 and later, where it exists.
			PendingIntent pendingIntent = stackBuilder.getPendingIntent(
				34,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT
			);

			// set an intent for when notification clicked
			builder.setContentIntent(pendingIntent);
			// Dismisses the notification when it is tapped.
			builder.setAutoCancel(true);

			notificationManager.notify(NOTIFICATION_ID, builder.build());
		}

	}
	
	
}
