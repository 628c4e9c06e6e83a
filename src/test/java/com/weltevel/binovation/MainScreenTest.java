/*
 * Drives MainActivity's bottom navigation after a real council download. assertTab checks which
 * fragment sits in the main container and whether the custom bar, its title and its search bar
 * show. The second test recreates the activity and sends it a new intent, to check that the More
 * grid is never added to the container a second time.
 */
package com.weltevel.binovation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.weltevel.binovation.activities.MainActivity;
import com.weltevel.binovation.activities.SearchActivity;
import com.weltevel.binovation.fragments.collections.CollectionsList;
import com.weltevel.binovation.fragments.more.MoreFragment;
import com.weltevel.binovation.fragments.stories.NewsList;
import com.weltevel.binovation.fragments.whichbins.WhatGoesWhere;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainScreenTest extends AppTest {

    @Test
    public void bottomNavigationSwapsFragmentsAndBarAndSearchBarOpensSearch() throws Exception {
        // Stored before MainActivity is built, so the screen opens with a residency type already
        // chosen.
        prefs().edit().putString("SelectedResidencyType", "House").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, chooseCouncil(2)).setup().get();
        // Waiting for requests and then idling lets any reply that updates the More grid settle
        // before the first checks.
        waitForRequests(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertTab(main, MoreFragment.class, false, null, false);
        // The grid is shown once, with its item highlighted.
        assertEquals(R.id.more, main.bottomNavigationView.getSelectedItemId());
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MoreFragment).count());
        // Tapping the bin item inside the grid changes the selected tab as well as the fragment.
        main.findViewById(R.id.bin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.bin, main.bottomNavigationView.getSelectedItemId());
        assertTab(main, WhatGoesWhere.class, true, "Which Bin?", true);

        // Parallel arrays: tab id, expected fragment, and expected title, where null marks the
        // More tab, which has no bar. Only the first tab shows the search bar.
        int[] tabs = {R.id.bin, R.id.news_info, R.id.calendar, R.id.more};
        Class<?>[] fragments = {WhatGoesWhere.class, NewsList.class, CollectionsList.class, MoreFragment.class};
        String[] titles = {"Which Bin?", "News/Info", "Collections", null};
        for (int i = 0; i < tabs.length; i++) {
            main.bottomNavigationView.setSelectedItemId(tabs[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertTab(main, fragments[i], titles[i] != null, titles[i], i == 0);
        }

        // The home button on the bin tab returns to More. assertTab ignores searchShown when the
        // bar is hidden, so the true passed there is not checked.
        main.bottomNavigationView.setSelectedItemId(R.id.bin);
        main.findViewById(R.id.homeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.more, main.bottomNavigationView.getSelectedItemId());
        assertTab(main, MoreFragment.class, false, null, true);

        main.findViewById(R.id.linearSearchView).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMoreGridIsNotStackedOnARecreatedScreenNorByAnIntentForIt() throws Exception {
        prefs().edit().putString("SelectedResidencyType", "House").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, chooseCouncil(2)).setup();
        waitForRequests(controller.get());
        // recreate rebuilds the activity from its saved state, and the fragment manager restores
        // its fragments. The container count then shows that the new screen did not add a second
        // grid.
        controller.recreate();
        MainActivity main = controller.get();
        waitForRequests(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, inContainer(main));
        assertTab(main, MoreFragment.class, false, null, false);

        main.bottomNavigationView.setSelectedItemId(R.id.news_info);
        shadowOf(Looper.getMainLooper()).idle();
        // Sent from the News/Info tab, an intent with FragmentStartPosition 4 must bring back the
        // More tab, both in the container and in the navigation bar, without stacking another
        // grid.
        controller.newIntent(new Intent().putExtra("FragmentStartPosition", 4));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, inContainer(main));
        assertTab(main, MoreFragment.class, false, null, false);
        assertEquals(R.id.more, main.bottomNavigationView.getSelectedItemId());
    }

    /**
     * Counts the fragments attached to the main container, so a stacked duplicate shows up as a
     * count above one.
     */
    private static long inContainer(MainActivity main) {
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.fragment_MainContainer).count();
    }

    /**
     * The title is checked only when one is given. The search, back and home buttons are checked
     * only when the custom bar is shown.
     */
    private void assertTab(MainActivity main, Class<?> fragment, boolean barShown, String title, boolean searchShown) {
        assertTrue(fragment.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.fragment_MainContainer)));
        assertEquals(barShown, main.findViewById(R.id.customActionbar).getVisibility() == View.VISIBLE);
        if (title != null) {
            assertEquals(title, ((TextView) main.findViewById(R.id.title)).getText().toString());
        }
        if (barShown) {
            assertEquals(searchShown, main.findViewById(R.id.linearSearchView).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, main.findViewById(R.id.backButton).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.homeButton).getVisibility());
        }
    }
}
