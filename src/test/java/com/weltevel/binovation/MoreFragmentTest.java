/*
 * Tests the More tab's grid: which items it lists for a council, what tapping each one starts, and
 * how the council's AppMenu keys and flags filter the list. Tests edit the Council, GameStatus and
 * ReportClassification tables directly, then call the fragment's Success to rebuild the grid from
 * them. Others switch tabs and check that one Notice observer remains and no extra image-loader
 * threads are left running.
 */
package com.weltevel.binovation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.weltevel.binovation.activities.ChooseCouncil;
import com.weltevel.binovation.activities.MainActivity;
import com.weltevel.binovation.activities.more.TipActivity;
import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.fragments.collections.CollectionsList;
import com.weltevel.binovation.fragments.more.MoreFragment;
import com.weltevel.binovation.fragments.stories.NewsList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoreFragmentTest extends AppTest {

    /**
     * Set by openMore or by the test itself, and read by tap to see what the screen started.
     */
    private MainActivity main;

    /**
     * Stores a residency type, opens MainActivity on the download's intent and waits for its
     * requests, then returns the grid from the fragment tagged MoreFragment.TAG.
     */
    private GridView openMore(Intent launch) throws Exception {
        prefs().edit().putString("SelectedResidencyType", "House").commit();
        main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        waitForRequests(main);
        return main.getSupportFragmentManager().findFragmentByTag(MoreFragment.TAG).getView().findViewById(R.id.moreItemsList);
    }

    /**
     * Builds each item's view through the adapter and reads its title, so the list follows the
     * grid's own order.
     */
    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.moreItemTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * The title must be present; for a repeated title, the first position is tapped.
     */
    private Intent tap(GridView grid, String title) {
        return tap(grid, titles(grid).indexOf(title));
    }

    private Intent tap(GridView grid, int position) {
        // Empties the queue of started activities, so the return value is the launch this click
        // made, or null if it made none.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop earlier launches
        }
        // The position also serves as the item id, and the click goes through the grid's item
        // click listener.
        grid.performItemClick(null, position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void gridHasOneItemPerMenuKeyAndEachOpensItsScreen() throws Exception {
        GridView grid = openMore(chooseCouncil(2));
        // Nineteen items in this order, with "Priority Article" appearing twice.
        assertEquals(Arrays.asList("Recycling Centre Booking Form", "Report It", "Recycling Quiz", "Tips", "Recycling Locations",
                "Change Council", "Enter The Draw", "Accessibility Statement", "Privacy Notice", "Contact Council",
                "Contact Bin-Ovation  (For App Queries)", "Know Your Bins Challenge", "Reminders", "Push Notifications",
                "Which Bin?", "News/Info", "Priority Article", "Priority Article", "Collections"), titles(grid));

        assertEquals(TipActivity.class.getName(), tap(grid, "Tips").getComponent().getClassName());
        // Change Council opens the picker with forceCouncilPicker set and finishes the main
        // screen.
        Intent picker = tap(grid, "Change Council");
        assertEquals(ChooseCouncil.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("forceCouncilPicker", false));
        assertTrue(main.isFinishing());

        // News/Info starts no activity; the screen swaps its own tab instead.
        assertEquals(null, tap(grid, "News/Info"));
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_MainContainer) instanceof NewsList);
        assertEquals(R.id.news_info, main.bottomNavigationView.getSelectedItemId());
    }

    @Test
    public void menuKeysAndCouncilFlagsDecideTheItems() throws Exception {
        Intent launch = chooseCouncil(2);
        // AppMenu is cut down to one key before the screen opens, so waiting for 19 items proves
        // that the server's menu replaced it.
        sql("UPDATE Council SET AppMenu = 'Tips'");
        GridView grid = openMore(launch);
        // The council fetched on resume brings the server's menu back; wait for it, then change the council.
        waitUntil(() -> grid.getAdapter().getCount() == 19);
        MoreFragment more = (MoreFragment) main.getSupportFragmentManager().findFragmentByTag(MoreFragment.TAG);

        // Read against the expected list: RecyclingQuiz drops out with quizgame 0, EnterTheDraw
        // with AllowDrawEntries 2, ReportIt with no report classifications, RecyclingLocations and
        // the council contact with their hide flags, " Tips" with its leading space, and Bogus as
        // an unknown key. REMINDERS still matches, and Privacy Notice shows although it is not
        // listed.
        sql("UPDATE Council SET AppMenu = 'RecyclingQuiz,BinsChallenge,EnterTheDraw,ReportIt,RecyclingLocations,contact, Tips,Bogus,REMINDERS,Accessibility', "
                + "AllowDrawEntries = 2, HideContactCouncil = 1, HideRecyclingLocations = 1");
        sql("UPDATE GameStatus SET quizgame = 0");
        sql("DELETE FROM ReportClassification");
        // Calling Success directly rebuilds the grid from the edited tables.
        more.Success();
        assertEquals(Arrays.asList("Know Your Bins Challenge", "Contact Bin-Ovation", "Reminders", "Accessibility Statement", "Privacy Notice"),
                titles(grid));

        // An empty menu falls back to every key; without a game status no game shows.
        sql("UPDATE Council SET AppMenu = '', AllowDrawEntries = 1, HideContactCouncil = 0, HideRecyclingLocations = 0");
        sql("DELETE FROM GameStatus");
        more.Success();
        assertEquals(Arrays.asList("Recycling Centre Booking Form", "Tips", "Recycling Locations", "Change Council", "Enter The Draw",
                "Accessibility Statement", "Privacy Notice", "Contact Council", "Contact Bin-Ovation  (For App Queries)", "Reminders",
                "Push Notifications", "Which Bin?", "News/Info", "Priority Article", "Priority Article", "Collections"), titles(grid));
        // The two Priority Article items carry order 0 and 1. In this sixteen-item list, position
        // 14 is the second of them.
        assertEquals("0", tap(grid, "Priority Article").getStringExtra("order"));
        assertEquals("1", tap(grid, 14).getStringExtra("order"));
    }

    @Test
    public void leavingTheMoreTabEarlyIsHarmlessAndLeavesNoNoticeObserverBehind() throws Exception {
        prefs().edit().putString("SelectedResidencyType", "House").commit();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, chooseCouncil(2)).setup();
        main = screen.get();
        waitForRequests(main);
        // Back to the grid, which asks for the council's menu again, and straight on to another tab.
        screen.pause().resume();
        main.bottomNavigationView.setSelectedItemId(R.id.calendar);
        // Runs the tab switch at once, while the grid's council request may still be in flight.
        main.getSupportFragmentManager().executePendingTransactions();
        waitForRequests(main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_MainContainer) instanceof CollectionsList);

        main.bottomNavigationView.setSelectedItemId(R.id.more);
        waitForRequests(main);
        // Exactly one observer on the Notice table's URI shows that the grid left earlier removed
        // its own.
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(ContentProvider.getUriForTable("Notice")).size());
    }

    @Test
    public void switchingTabsLeavesNoImageLoaderOfAnEarlierGridRunning() throws Exception {
        openMore(chooseCouncil(2));
        // The thread count with the first grid open is the baseline.
        long running = picassoThreads();
        for (int i = 0; i < 3; i++) {
            main.bottomNavigationView.setSelectedItemId(R.id.calendar);
            main.bottomNavigationView.setSelectedItemId(R.id.more);
            waitForRequests(main);
        }
        // Waiting, rather than asserting at once, gives the dispatcher threads of the shut-down
        // loaders time to end.
        waitUntil(() -> picassoThreads() <= running);
    }

    /**
     * Writes through the helper's database directly, so the screen shows the change only when
     * Success rebuilds the grid.
     */
    private static void sql(String statement) {
        ContentProvider.getHelper().getWritableDatabase().execSQL(statement);
    }
}
