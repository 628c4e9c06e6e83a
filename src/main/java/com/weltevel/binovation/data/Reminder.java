/*
 * Keeps a bin reminder row, stored and queried through Cupboard, and drives its Android alarm.
 * putReminderDateInFuture moves ReminderDate to the next time that has not yet passed, first from
 * the linked collection route's date list and then by the repeat frequency. setNotificationAlarm
 * then schedules a broadcast to NotificationReceiver at that time, keyed by the row id.
 * updateLastNotificationDate marks the current ReminderDate as notified. From then on the queued
 * query (future) and the due query (now or past) both skip the row until ReminderDate moves later.
 * clearAllAlarms cancels and deletes queued reminders using the same id-based request codes.
 */
package com.weltevel.binovation.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.weltevel.binovation.NotificationReceiver;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

public class Reminder
{
    private static final String TAG = "REMINDERS";

    /**
     * Null until the reminder is saved; its int value is the request code that links this reminder
     * to its alarm.
     */
    public Long _id;

    public Date CollectionRouteDate;

    /**
     * "Never", "Weekly", "Fortnightly", "Every 3 weeks" and "Every 4 weeks" are recognised; any
     * other non-null text repeats weekly.
     */
    public String Frequency;

    /**
     * Added to midnight of the collection day to get the reminder time; -3600 gives 23:00 the
     * evening before.
     */
    public int OffsetSeconds;

    public long BinID;

    public long CollectionRouteID;

    public Date ReminderDate;

    /**
     * The queries treat the reminder as pending only while this is null or earlier than
     * ReminderDate.
     */
    public Date LastNotificationDate;

    public String toString()
    {
        // Gson skips the static TAG by default, so only the instance fields appear.
        return new Gson().toJson( this );
    }

    public void setNotificationAlarm( Context context )
    {
        // An unsaved reminder has no request code, so it is reported to Crashlytics as a non-fatal
        // exception and no alarm is set.
        if ( _id == null )
        {
            FirebaseCrashlytics.getInstance().recordException( new NullPointerException( "Reminder ID not saved before attempt to set alarm" ) );
            return;
        }

        Long millis = null;

        {
            Calendar cal = new GregorianCalendar();
            cal.setTime( ReminderDate );

            millis = cal.getTimeInMillis();
        }

        AlarmManager alarmManager = ( AlarmManager ) context.getSystemService( Context.ALARM_SERVICE );
        // RTC_WAKEUP reads the time as wall-clock milliseconds and wakes the device; setting again
        // with the same id replaces the earlier alarm, because the PendingIntent matches.
        alarmManager.set( AlarmManager.RTC_WAKEUP, millis, getPendingIntent( context, _id.intValue() ) );
    }

    private static Intent getIntent( Context context )
    {
        return new Intent( context, NotificationReceiver.class );
    }

    /**
     * All reminders share an identical intent with no extras, so requestCode alone keeps their
     * PendingIntents apart and lets clearNotificationAlarm find one again. FLAG_IMMUTABLE is only
     * added from API 23, where it exists.
     */
    private static PendingIntent getPendingIntent( Context context, int requestCode )
    {
        Intent intent = getIntent( context );

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        return PendingIntent.getBroadcast( context, requestCode, intent, flags );
    }

    public static void clearNotificationAlarm( Context context, int requestCode )
    {
        AlarmManager alarmManager = ( AlarmManager ) context.getSystemService( Context.ALARM_SERVICE );
        alarmManager.cancel( getPendingIntent( context, requestCode ) );
    }

    public void updateLastNotificationDate()
    {
        // A clone is stored because putReminderDateInFuture changes ReminderDate in place; with
        // one shared Date the two fields would always be equal and the row would never match
        // either query again.
        LastNotificationDate = ( Date ) ReminderDate.clone();
    }

    /**
     * Example: a fortnightly reminder with no route that is ten days overdue moves 14 days ahead
     * once, ending four days from now.
     */
    public void putReminderDateInFuture()
    {
        Date now = new Date();

        Calendar nowCalendar = new GregorianCalendar();

        if ( CollectionRouteID > 0 )
        {
            CollectionRoute collectionRoute = ContentProvider.getReadableCompartment().get( CollectionRoute.class, CollectionRouteID );

            /// Breakup the date range into discrete dates
            {
                // Each entry is year-month-day separated by hyphens; an empty AllDates gives one
                // empty element and parseInt throws.
                String[] dates = collectionRoute.AllDates.split( "," );

                Calendar collectionCalendar = new GregorianCalendar();

                for ( String rawDate : dates )
                {
                    String[] dateParts = rawDate.split( "-" );

                    collectionCalendar.set( Integer.parseInt( dateParts[ 0 ] ),     // Year
                            Integer.parseInt( dateParts[ 1 ] ) - 1,   // Month
                            Integer.parseInt( dateParts[ 2 ] ) );     // Day

                    // Start the collection calendar from the start of the day
                    collectionCalendar.set( Calendar.HOUR_OF_DAY, 0 );
                    collectionCalendar.set( Calendar.MINUTE, 0 );
                    collectionCalendar.set( Calendar.SECOND, 0 );

                    // Set before the offset is added, so this keeps the day's midnight while
                    // ReminderDate gets midnight plus OffsetSeconds.
                    CollectionRouteDate.setTime( collectionCalendar.getTimeInMillis() );

                    // Calculate the reminder date based on the offset in seconds
                    collectionCalendar.add( Calendar.SECOND, OffsetSeconds );

                    // If no date's reminder time is after now, the loop ends on the last listed
                    // date and that past time is kept.
                    if ( collectionCalendar.after( nowCalendar ) )
                    {
                        break;
                    }
                }

                ReminderDate.setTime( collectionCalendar.getTimeInMillis() );
            }

        }

        // Frequency must be non-null; with "Never", ReminderDate stays where the route step left
        // it, even if that is in the past.
        if ( Frequency.equals( "Never" ) )
        {
            return;
        }

        int daysBetweeen = 7;
        if ( Frequency.equals( "Weekly" ) )
        {
            // DO NOTHING
        }
        else if ( Frequency.equals( "Fortnightly" ) )
        {
            daysBetweeen = 14;
        }
        else if ( Frequency.equals( "Every 3 weeks" ) )
        {
            daysBetweeen = 21;
        }
        else if ( Frequency.equals( "Every 4 weeks" ) )
        {
            daysBetweeen = 28;
        }

        Calendar cal = new GregorianCalendar();

        // Adding calendar days keeps the local time of day across daylight-saving changes; the
        // loop stops once ReminderDate reaches now.
        while ( ReminderDate.before( now ) )
        {
            cal.setTime( ReminderDate );

            cal.add( Calendar.DAY_OF_MONTH, daysBetweeen );

            ReminderDate.setTime( cal.getTimeInMillis() );
        }
    }

    /**
     * Now is passed as epoch milliseconds to compare with the stored dates; results come earliest
     * first.
     */
    public static Iterator<Reminder> getQueuedReminders( Context context )
    {
        long nowInMillis = new Date().getTime();
        String today = nowInMillis + "";

        Iterator<Reminder> reminders = CupboardFactory.cupboard().withContext( context )
                .query( ContentProvider.getUriForTable( "Reminder" ), Reminder.class )
                .withSelection(
                        " ( LastNotificationDate IS NULL OR LastNotificationDate < ReminderDate ) AND ReminderDate >= ?",
                        new String[] { today } )
                .orderBy( "ReminderDate ASC" )
                .query().iterator();

        return reminders;
    }

    /**
     * A reminder set exactly at now matches both this query and getQueuedReminders.
     */
    public static Iterator<Reminder> getDueReminders( Context context )
    {
        long nowInMillis = new Date().getTime();
        String today = nowInMillis + "";

        Iterator<Reminder> reminders = CupboardFactory.cupboard().withContext( context )
                .query( ContentProvider.getUriForTable( "Reminder" ), Reminder.class )
                .withSelection(
                        " ( LastNotificationDate IS NULL OR LastNotificationDate < ReminderDate ) AND ReminderDate <= ?",
                        new String[] { today } )
                .orderBy( "ReminderDate ASC" )
                .query().iterator();

        return reminders;
    }

    /**
     * Only future, not-yet-notified reminders are cancelled and deleted; due ones are left
     * untouched.
     */
    public static void clearAllAlarms( Context context )
    {
        Iterator<Reminder> reminders = Reminder.getQueuedReminders( context );

        if ( !reminders.hasNext() )
        {
            Log.d( TAG, "Notification Receiver has no next. Returning" );
            return;
        }

        DatabaseCompartment dc = ContentProvider.getWriteableCompartment();

        while ( reminders.hasNext() )
        {
            Reminder reminder = reminders.next();

            Reminder.clearNotificationAlarm( context, reminder._id.intValue() );

            dc.delete( reminder );
        }
    }
}
