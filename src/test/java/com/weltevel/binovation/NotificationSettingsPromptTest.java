/*
 * Robolectric test of the prompt shown for a disabled notification channel. It turns the reminders
 * channel off by creating it with importance none, launches the main screen for council 2 with a
 * residency type set, and then pauses and resumes it. It expects exactly one dialog that names the
 * channel, and its positive button must open that channel's system notification settings.
 */
package com.weltevel.binovation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.weltevel.binovation.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class NotificationSettingsPromptTest extends AppTest {

    @Test
    public void eachDisabledChannelIsPromptedOnceAndLeadsToItsSettings() {
        Intent launch = chooseCouncil(2);
        prefs().edit().putString("SelectedResidencyType", "House").commit();
        // The user turned the reminders channel off; push messages stay on.
        app.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("alarm-001", "Bin Reminders", NotificationManager.IMPORTANCE_NONE));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // The pause and resume give the screen a second chance to prompt. Because only one dialog
        // may be shown, the same channel must not be asked about twice.
        controller.pause().resume();

        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(prompt).getMessage().toString().contains("Bin Reminders"));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so that any work posted by the click runs before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("alarm-001", settings.getStringExtra(Settings.EXTRA_CHANNEL_ID));
    }
}
