/*
 * Robolectric tests of the address step that follows picking a council: confirming a found
 * address, skipping the step, and postcode validation. All three start from pickCouncil(1) in
 * AppTest; shown waits for a fragment with a given tag to be resumed and returns its view, and
 * nextActivity waits for the next started activity and checks that it is MainActivity. Outcomes
 * are checked through the stored preferences, SQL counts over the app's tables and the alarms the
 * app scheduled.
 */
package com.weltevel.binovation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.weltevel.binovation.activities.ChooseCouncil;
import com.weltevel.binovation.activities.MainActivity;
import com.weltevel.binovation.fragments.council.Address;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Map;

public class AddressTest extends AppTest {

    private View shown(FragmentActivity activity, String tag) {
        // The one-element array lets the lambda pass the found fragment back out of the wait
        // condition.
        Fragment[] f = new Fragment[1];
        // Being added is not enough; the fragment must also be resumed, so its view exists for
        // requireView.
        waitUntil(() -> (f[0] = activity.getSupportFragmentManager().findFragmentByTag(tag)) != null && f[0].isResumed());
        return f[0].requireView();
    }

    private Intent nextActivity(FragmentActivity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void confirmingAFoundAddressStoresItsRoutesAndOneAutomaticReminderWithAlarmEach() {
        ChooseCouncil activity = pickCouncil(1).get();
        View v = shown(activity, "EnterAddress");
        ((TextView) v.findViewById(R.id.postcode)).setText("nf1 2ab");
        v.findViewById(R.id.button).performClick();
        ListView list = v.findViewById(R.id.list);
        // The postcode search answers asynchronously, so the list is polled until its two matches
        // arrive.
        waitUntil(() -> list.getCount() == 2);
        assertEquals("1 Mill Lane", ((Map<?, ?>) list.getItemAtPosition(0)).get("Summary"));
        shadowOf(list).performItemClick(0);
        waitUntil(() -> v.findViewById(R.id.address_details).getVisibility() == View.VISIBLE);
        assertEquals("1 Mill Lane\nNorthfield\nNF1 2AB", ((TextView) v.findViewById(R.id.address_text)).getText().toString());

        // Confirming writes the address, its routes and reminders before the next activity starts,
        // so the checks below can read them straight away.
        v.findViewById(R.id.confirm_button).performClick();

        assertEquals(1, prefs().getLong("CollectionAddressID", 0));
        assertEquals(1, count("SELECT COUNT(*) FROM Address WHERE _id = 1"));
        // The three routes here are what the three reminders and three alarms below are matched
        // against.
        assertEquals(3, count("SELECT COUNT(*) FROM CollectionRoute WHERE _id IN (1, 2, 3)"));
        // One automatic reminder per route, for the route's bin, at 19:00 the evening before its next collection.
        assertEquals(3, count("SELECT COUNT(*) FROM Reminder r JOIN CollectionRoute c ON r.CollectionRouteID = c._id "
                + "AND r.BinID = c.BinID WHERE r.Frequency = 'Automatic' AND r.OffsetSeconds = -18000 "
                + "AND r.ReminderDate = r.CollectionRouteDate - 18000000 "
                + "AND strftime('%Y-%m-%d %H:%M:%S', r.CollectionRouteDate / 1000, 'unixepoch', 'localtime') = c.NextCollection || ' 00:00:00'"));
        // Each alarm must match exactly one stored reminder time, so no reminder is left without
        // an alarm and no alarm has two reminders.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(3, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertEquals(1, count("SELECT COUNT(*) FROM Reminder WHERE ReminderDate = ?", String.valueOf(alarm.triggerAtTime)));
        }
        assertTrue(nextActivity(activity).getBooleanExtra("ReminderSetup", false));
    }

    @Test
    public void skippingStoresNoAddressFromTheCouncilPickerOrOverMainActivity() {
        ChooseCouncil picker = pickCouncil(1).get();
        shown(picker, "EnterAddress").findViewById(R.id.skip_step_text).performClick();
        Intent main = nextActivity(picker);
        // ReminderSetup is false on a skip and true after a confirmed address.
        assertFalse(main.getBooleanExtra("ReminderSetup", false));
        assertEquals(1, prefs().getLong("CouncilID", 0));
        // The default of -1 makes this pass only when the key is stored as 0, not when it is
        // missing.
        assertEquals(0, prefs().getLong("CollectionAddressID", -1));

        // With the lookup not done yet, MainActivity covers itself with the address screen.
        prefs().edit().remove("AddressLookup").commit();
        // setup() drives MainActivity through create, start and resume, so its address screen can
        // appear.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        View v = shown(activity, Address.TAG);
        assertEquals(app.getString(R.string.reset_reminders_description), ((TextView) v.findViewById(R.id.tv_description)).getText().toString());
        v.findViewById(R.id.skip_step_text).performClick();
        // The address fragment being removed marks the end of the skip.
        waitUntil(() -> !activity.getSupportFragmentManager().findFragmentByTag(Address.TAG).isAdded());

        // Once skipped, the lookup counts as done, so the address screen does not cover
        // MainActivity again.
        assertTrue(prefs().getBoolean("AddressLookup", false));
        // A sum of 0 shows that all three tables stayed empty.
        assertEquals(0, count("SELECT COUNT(*) FROM Address") + count("SELECT COUNT(*) FROM CollectionRoute")
                + count("SELECT COUNT(*) FROM Reminder"));
        // No reminders means no alarms either.
        assertEquals(0, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void searchRunsOnlyForAUkPostcode() {
        View v = shown(pickCouncil(1).get(), "EnterAddress");
        TextView postcode = v.findViewById(R.id.postcode);
        View search = v.findViewById(R.id.button);

        // An empty field gets its own message, distinct from the invalid-postcode one.
        postcode.setText("");
        search.performClick();
        assertEquals("Postcode must be supplied", String.valueOf(postcode.getError()));
        // Short inward part, Q as first letter, C in the inward letters, digits and letters swapped.
        for (String bad : new String[]{"NF1 2A", "QX1 2AB", "NF1 2CB", "12 NFA"}) {
            postcode.setText(bad);
            search.performClick();
            assertEquals(bad, "Sorry, this is not a valid UK postcode", String.valueOf(postcode.getError()));
            // A rejected postcode never starts a search, so the button stays enabled.
            assertTrue(bad, search.isEnabled());
        }
        // Spaces and case do not matter; the GIR 0AA special and the A9A 9AA form pass.
        for (String good : new String[]{" gir 0aa ", "ec1a 1bb", "nf2\t4de"}) {
            postcode.setText(good);
            search.performClick();
            assertNull(good, postcode.getError());
            // A disabled button shows that a search has started.
            assertFalse(good, search.isEnabled());
            // Waiting for the button to come back lets one search finish before the next postcode
            // is tried.
            waitUntil(search::isEnabled);
        }
        // The last search had one match, shown straight away.
        assertEquals("10 Riverside Court\nFlat 2\nNorthfield\nNF2 4DE", ((TextView) v.findViewById(R.id.address_text)).getText().toString());
    }
}
