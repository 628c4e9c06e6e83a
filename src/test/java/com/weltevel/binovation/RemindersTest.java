/*
 * Robolectric tests of reminders. They add a reminder through the form and check its stored row,
 * alarm and list entry, then edit and delete it. They keep a picked date and time across
 * recreation of the form. They fire a due alarm, which posts a notification and moves the reminder
 * to its next date. They also check that recreating the list leaves no extra image loader threads.
 * The alarms helper returns the shadow alarm manager, and open checks that an intent targets the
 * reminder form before launching it.
 */
package com.weltevel.binovation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltevel.binovation.activities.more.RemindersListWrapperActivity;
import com.weltevel.binovation.activities.reminders.Reminder;
import com.weltevel.binovation.data.ContentProvider;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class RemindersTest extends AppTest {

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    private Reminder open(Intent intent) {
        assertEquals(Reminder.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Reminder.class, intent).setup().get();
    }

    @Test
    public void addedReminderIsStoredWithItsAlarmListedAndDeletedWithIt() {
        chooseCouncil(2);
        RemindersListWrapperActivity screen = Robolectric.buildActivity(RemindersListWrapperActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.reminders_list);
        screen.findViewById(R.id.add_Reminder).performClick();

        Reminder form = open(shadowOf(screen).getNextStartedActivity());
        Spinner bins = form.findViewById(R.id.BinID);
        for (int i = 0; i < bins.getCount(); i++) {
            // Matching on item id selects bin 202 whatever its position in the spinner.
            if (bins.getItemIdAtPosition(i) == 202) {
                bins.setSelection(i);
            }
        }
        ((Spinner) form.findViewById(R.id.Frequency)).setSelection(2);
        form.findViewById(R.id.NextReminderLabel).performClick();
        // Clicks that show or close a picker are followed by idling the main looper, so the dialog
        // is up or its result applied before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2030, Calendar.JANUARY, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.NextReminderTimeLabel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.setReminderButton).performClick();

        assertTrue(form.isFinishing());
        // The stored value and the alarm trigger are compared in whole minutes, using integer
        // division by 60000, so any seconds or milliseconds do not count.
        long due = new GregorianCalendar(2030, Calendar.JANUARY, 15, 7, 30).getTimeInMillis();
        assertEquals(1, count("SELECT COUNT(*) FROM Reminder WHERE BinID = 202 AND Frequency = 'Fortnightly'"
                + " AND ReminderDate / 60000 = CAST(? AS INTEGER)", String.valueOf(due / 60000)));
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(due / 60000, alarms().peekNextScheduledAlarm().getTriggerAtMs() / 60000);

        waitUntil(() -> list.getCount() == 1 && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Recycling Bin", ((TextView) row.findViewById(R.id.binName)).getText().toString());
        // Only the end of the text is checked: the year followed by the time, with no space before
        // AM.
        assertTrue(((TextView) row.findViewById(R.id.reminderText)).getText().toString().endsWith("2030 7:30AM"));
        // Picasso batches its results on a delay, which runs on the test clock.
        waitUntil(() -> {
            // Each poll advances the looper clock by 250 ms and then checks whether the bin image
            // has a drawable.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return ((ImageView) row.findViewById(R.id.binImage)).getDrawable() != null;
        });

        // Tapping the row opens the form for editing with the stored frequency. Delete must remove
        // both the row and its alarm.
        shadowOf(list).performItemClick(0);
        Reminder edit = open(shadowOf(screen).getNextStartedActivity());
        assertEquals("Fortnightly", ((Spinner) edit.findViewById(R.id.Frequency)).getSelectedItem().toString());
        edit.findViewById(R.id.deleteReminderButton).performClick();

        assertEquals(0, count("SELECT COUNT(*) FROM Reminder"));
        assertEquals(0, alarms().getScheduledAlarms().size());
        waitUntil(() -> list.getCount() == 0);
    }

    @Test
    public void aDateAndTimePickedAfterTheFormIsRecreatedAreKept() {
        chooseCouncil(2);
        ActivityController<Reminder> form = Robolectric.buildActivity(Reminder.class, new Intent(app, Reminder.class)).setup();
        form.get().findViewById(R.id.NextReminderLabel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is a dialog fragment restored with the recreated activity under the tag
        // "date_picker", so it is looked up through the new fragment manager. Its result must
        // reach the new activity's label.
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) form.get().getSupportFragmentManager().findFragmentByTag("date_picker")).getDialog();
        date.updateDate(2030, Calendar.JANUARY, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Date picked = new GregorianCalendar(2030, Calendar.JANUARY, 15).getTime();
        // The expected label uses the platform's date format for the app's locale.
        assertEquals(android.text.format.DateFormat.getDateFormat(app).format(picked),
                ((TextView) form.get().findViewById(R.id.NextReminderLabel)).getText().toString());

        form.get().findViewById(R.id.NextReminderTimeLabel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ((DialogFragment) form.get().getSupportFragmentManager().findFragmentByTag("time_picker")).getDialog();
        time.updateTime(7, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7:30AM", ((TextView) form.get().findViewById(R.id.NextReminderTimeLabel)).getText().toString());
    }

    @Test
    public void dueReminderAlarmNotifiesAndMovesToItsNextDateAndRearms() {
        chooseCouncil(2);
        com.weltevel.binovation.data.Reminder reminder = new com.weltevel.binovation.data.Reminder();
        reminder.BinID = 202;
        reminder.Frequency = "Weekly";
        // The reminder is one minute overdue. Firing its alarm must move it exactly seven calendar
        // days from this due time, not from now.
        Date due = new Date(System.currentTimeMillis() - 60_000);
        reminder.ReminderDate = (Date) due.clone();
        ContentProvider.getWriteableCompartment().put(reminder);
        // The row is stored before the alarm is armed, and the query below reads that same row
        // back after the alarm fires.
        reminder.setNotificationAlarm(app);

        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("alarm-001", shown.getChannelId());
        assertEquals("Time to put your Recycling Bin out", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Calendar next = new GregorianCalendar();
        next.setTime(due);
        next.add(Calendar.DAY_OF_MONTH, 7);
        try (Cursor c = ContentProvider.read().rawQuery("SELECT ReminderDate, LastNotificationDate FROM Reminder", null)) {
            assertTrue(c.moveToFirst());
            // The new ReminderDate is the due time plus 7 days, and LastNotificationDate keeps the
            // old due time.
            assertEquals(next.getTimeInMillis(), c.getLong(0));
            assertEquals(due.getTime(), c.getLong(1));
        }
        // Only one alarm remains, armed for the new date, so the fired trigger is not left
        // scheduled beside it.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(next.getTimeInMillis(), alarms().peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void recreatingTheListLeavesNoImageLoaderOfAnEarlierViewRunning() {
        ActivityController<RemindersListWrapperActivity> screen = Robolectric.buildActivity(RemindersListWrapperActivity.class).setup();
        // The thread count is taken once the first list is up. After three recreations it must
        // fall back to that level, and it is polled because threads that are shut down end
        // asynchronously.
        long running = picassoThreads();
        for (int i = 0; i < 3; i++) {
            screen.recreate();
        }
        waitUntil(() -> picassoThreads() <= running);
    }
}
