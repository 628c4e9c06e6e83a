/*
 * Robolectric tests of the data refresh that runs when a screen resumes after a pause. The
 * resumeLater helper moves the shared paused date three minutes back and stores the council,
 * address, app version and last update time in preferences. It then opens the reminders list
 * screen and asserts that the last update time moved forward. Each test then polls the database
 * until the refetched rows appear.
 */
package com.weltevel.binovation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.weltevel.binovation.activities.BinovationActivity;
import com.weltevel.binovation.activities.more.RemindersListWrapperActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.Date;

public class RefreshTest extends AppTest {

    /** The app comes back to a screen three minutes after its last pause, same app version as before. */
    private long resumeLater(long councilId, String lastUpdated, long collectionAddressId) throws Exception {
        // The paused date is a private static field, so it is set through reflection before the
        // activity is built.
        Field paused = BinovationActivity.class.getDeclaredField("sPausedDate");
        paused.setAccessible(true);
        paused.set(null, new Date(System.currentTimeMillis() - 3 * 60000));
        long since = Instant.parse(lastUpdated).toEpochMilli();
        prefs().edit().putLong("CouncilID", councilId).putLong("CollectionAddressID", collectionAddressId)
                .putInt("LastKnownAppVersion", 751023586).putLong("LastUpdatedTime", since).commit();
        Robolectric.buildActivity(RemindersListWrapperActivity.class).setup();
        // A later stored time shows that the refresh ran, and the helper returns the old value for
        // reference.
        assertTrue(prefs().getLong("LastUpdatedTime", 0) > since);
        return since;
    }

    @Test
    public void resumingRefetchesTheCouncilsDataAndResavesTheSavedAddressWithItsRoutes() throws Exception {
        resumeLater(1, "2024-02-01T00:00:00Z", 1);

        waitUntil(() -> count("SELECT COUNT(*) FROM Reminder WHERE Frequency = 'Automatic'") == 3
                && count("SELECT COUNT(*) FROM Council WHERE _id = 1") == 1
                && count("SELECT COUNT(*) FROM Bin WHERE CouncilID = 1") > 0 && count("SELECT COUNT(*) FROM Category") > 0
                && count("SELECT COUNT(*) FROM Product") > 0 && count("SELECT COUNT(*) FROM News WHERE CouncilID = 1") > 0
                && count("SELECT COUNT(*) FROM Tip WHERE CouncilID = 1") > 0 && count("SELECT COUNT(*) FROM Notice") > 0);
        assertEquals(1, count("SELECT COUNT(*) FROM Address WHERE _id = 1"));
        // Three reminders joined to routes on both route id and bin id show that the resaved
        // address brought its routes along. The alarm check below expects one alarm per reminder.
        assertEquals(3, count("SELECT COUNT(*) FROM Reminder r JOIN CollectionRoute c ON r.CollectionRouteID = c._id AND r.BinID = c.BinID"));
        assertEquals(3, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void aRefreshAsksOnlyForRowsChangedSinceTheLastUpdate() throws Exception {
        // Council 2's news: 2 changed on 2 March, 3 on 5 March, 4 withdrawn (inactive) on 6 March.
        resumeLater(2, "2024-03-04T00:00:00Z", 0);

        waitUntil(() -> count("SELECT COUNT(*) FROM News WHERE _id = 3") == 1);
        // Only news 3 may be stored. News 2 changed before the last update time and is not
        // fetched, and news 4 is inactive.
        assertEquals(1, count("SELECT COUNT(*) FROM News"));
    }
}
