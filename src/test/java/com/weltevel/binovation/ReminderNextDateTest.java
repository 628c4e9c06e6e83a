/*
 * Plain JUnit test of Reminder.putReminderDateInFuture, which steps a past reminder date forward
 * by whole periods of its frequency. The next helper sets a frequency and a date, calls the method
 * and returns the reminder's date. Expected values are built by adding days on a
 * GregorianCalendar.
 */
package com.weltevel.binovation;

import static org.junit.Assert.assertEquals;

import com.weltevel.binovation.data.Reminder;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ReminderNextDateTest {

    private static Date daysFrom(Date date, int days) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    private static Date next(String frequency, Date reminderDate) {
        Reminder reminder = new Reminder();
        reminder.Frequency = frequency;
        // The date is cloned because the method may change it in place, and the caller's date is
        // reused as the expected value.
        reminder.ReminderDate = (Date) reminderDate.clone();
        reminder.putReminderDateInFuture();
        return reminder.ReminderDate;
    }

    @Test
    public void pastReminderMovesAheadByWholePeriodsOfItsFrequency() {
        Date dayAgo = daysFrom(new Date(), -1);
        Date tenDaysAgo = daysFrom(new Date(), -10);

        assertEquals(dayAgo, next("Never", dayAgo));
        assertEquals(daysFrom(dayAgo, 7), next("Weekly", dayAgo));
        assertEquals(daysFrom(dayAgo, 14), next("Fortnightly", dayAgo));
        assertEquals(daysFrom(dayAgo, 21), next("Every 3 weeks", dayAgo));
        assertEquals(daysFrom(dayAgo, 28), next("Every 4 weeks", dayAgo));
        // Several periods behind: stepped until it is ahead, not just once.
        assertEquals(daysFrom(tenDaysAgo, 14), next("Weekly", tenDaysAgo));
        // Already ahead: left alone.
        Date tomorrow = daysFrom(new Date(), 1);
        assertEquals(tomorrow, next("Fortnightly", tomorrow));
    }
}
