/*
 * Robolectric tests of push messages and of how the main screen routes notification extras. A push
 * intent delivered to the messaging service posts a notification on the push channel, and tapping
 * it launches the main screen with the url. The main screen reads a "notificationTyp" or url extra
 * from its launching or new intent. It then opens the web view, the priority article or the inbox,
 * or it switches to the news tab. The tests also check that each notification keeps its own link
 * and that recreating the screen does not repeat the action.
 */
package com.weltevel.binovation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.weltevel.binovation.activities.MainActivity;
import com.weltevel.binovation.activities.PriorityArticle;
import com.weltevel.binovation.activities.extras.InternalWebview;
import com.weltevel.binovation.fragments.stories.NewsList;
import com.weltevel.binovation.inbox.NotificationInbox;
import com.weltevel.binovation.notifications.BinovationFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class PushMessageTest extends AppTest {

    @Test
    public void pushShowsNotificationWhoseTapOpensMainActivityRoutingToTheUrl() {
        chooseCouncil(2);
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("ntype", "url").putExtra("url", "http://www.eastbrook.example/calendar")
                .putExtra("title", "New calendar").putExtra("body", "The new calendar is out.");
        // Creating the service and sending it a start command hands it the push intent the way the
        // platform delivers a message.
        Robolectric.buildService(BinovationFirebaseMessagingService.class, push).create().startCommand(0, 1);

        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("pushmessage-001", shown.getChannelId());
        assertEquals("New calendar", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("The new calendar is out.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent unwraps the PendingIntent, so the tap is replayed below by launching the
        // main screen with that intent.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(InternalWebview.class.getName(), next.getComponent().getClassName());
        assertEquals("http://www.eastbrook.example/calendar", next.getStringExtra("UrlToLoad"));
    }

    @Test
    public void notificationTypeRoutesToNewsPriorityOrInbox() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, chooseCouncil(2)).setup();
        MainActivity main = controller.get();
        // The test waits for the screen's own startup requests first, so they do not mix with the
        // effects of the new intents below.
        waitForRequests(main);

        controller.newIntent(new Intent().putExtra("notificationTyp", "News"));
        // The tab change and fragment swap are posted, so the looper is idled before they are
        // checked. A News intent must also start no activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.news_info, main.bottomNavigationView.getSelectedItemId());
        assertEquals(NewsList.class, main.getSupportFragmentManager().findFragmentById(R.id.fragment_MainContainer).getClass());
        assertNull(shadowOf(main).getNextStartedActivity());

        controller.newIntent(new Intent().putExtra("notificationTyp", "PRIORITY"));
        Intent priority = shadowOf(main).getNextStartedActivity();
        assertEquals(PriorityArticle.class.getName(), priority.getComponent().getClassName());
        // The intent carries no order, and the article is started with order "0".
        assertEquals("0", priority.getStringExtra("order"));

        controller.newIntent(new Intent().putExtra("notificationTyp", "inbox"));
        assertEquals(NotificationInbox.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        controller.newIntent(new Intent());
        // An intent without a type must start nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anOlderNotificationKeepsItsOwnLink() {
        chooseCouncil(2);
        // The title of each push equals its page name, so each notification's expected url can be
        // rebuilt from its title below.
        for (String page : new String[]{"calendar", "new-bin"}) {
            Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("ntype", "url")
                    .putExtra("url", "http://www.eastbrook.example/" + page).putExtra("title", page).putExtra("body", page);
            Robolectric.buildService(BinovationFirebaseMessagingService.class, push).create().startCommand(0, 1);
            // One millisecond on the test clock separates the two posts, so the second is not
            // created at the same instant as the first.
            SystemClock.sleep(1);
        }
        List<Notification> notifications = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, notifications.size());
        for (Notification shown : notifications) {
            assertEquals("http://www.eastbrook.example/" + shown.extras.getCharSequence(Notification.EXTRA_TITLE),
                    shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("url"));
        }
    }

    @Test
    public void aRecreatedMainScreenDoesNotRepeatTheNotificationAction() {
        chooseCouncil(2);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("notificationTyp", "url").putExtra("url", "http://www.eastbrook.example/")).setup();
        assertEquals(InternalWebview.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        controller.recreate();
        // The recreated screen gets the same launching intent again. It must not start the web
        // view a second time, so the handled action has to be remembered across recreation.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
