/*
 * Robolectric test of the notification inbox. It stores a council id and a device token in
 * preferences and opens the inbox. It checks the titles of the two notifications in list order,
 * then taps the second row and follows the link in the detail dialog into the in-app web view.
 */
package com.weltevel.binovation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weltevel.binovation.activities.extras.InternalWebview;
import com.weltevel.binovation.inbox.NotificationInbox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class NotificationInboxTest extends AppTest {

    @Test
    public void listsCouncilAndDeviceNotificationsAndOpensTheTappedOnesLink() {
        prefs().edit().putLong("CouncilID", 2).putString("firebaseInstanceId", "stub-device-token").commit();
        NotificationInbox inbox = Robolectric.buildActivity(NotificationInbox.class).setup().get();
        RecyclerView list = inbox.findViewById(R.id.notificationList);
        // The list fills asynchronously, so the test polls until an adapter is set and two rows
        // are laid out. The getChildAt calls below assume both rows are on screen.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);

        assertEquals("Thanks for registering", ((TextView) list.getChildAt(0).findViewById(R.id.notificationTitle)).getText().toString());
        assertEquals("New calendar", ((TextView) list.getChildAt(1).findViewById(R.id.notificationTitle)).getText().toString());
        list.getChildAt(1).performClick();

        // Tapping a row opens a dialog rather than an activity, so the detail is read through
        // ShadowDialog.
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("The new collection calendar is out.", ((TextView) detail.findViewById(R.id.tv_Message)).getText().toString());
        // The link view's click starts the web view with the notification's url in the "UrlToLoad"
        // extra.
        detail.findViewById(R.id.tv_url).performClick();
        Intent next = shadowOf(inbox).getNextStartedActivity();
        assertEquals(InternalWebview.class.getName(), next.getComponent().getClassName());
        assertEquals("http://www.eastbrook.example/calendar", next.getStringExtra("UrlToLoad"));
    }
}
