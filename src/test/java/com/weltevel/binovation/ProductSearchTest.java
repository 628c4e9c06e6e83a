/*
 * Robolectric tests of product search for a chosen council. The assertFinds helper sets a query on
 * a SearchView and polls until the result list's product names equal the expected ones. The names
 * helper reads those names from the cursor row behind each list position. The tests check matches
 * by name and by tag, filtered by residency type, and that tapping a result opens the product
 * screen. They also check that the main screen's menu search lists results the same way and that
 * the search screen shuts its image loaders down on stop and runs a fresh one after restart.
 */
package com.weltevel.binovation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.weltevel.binovation.activities.MainActivity;
import com.weltevel.binovation.activities.SearchActivity;
import com.weltevel.binovation.activities.whichbins.IndividualProduct;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductSearchTest extends AppTest {

    private void assertFinds(Activity activity, SearchView searchView, String query, String... expected) {
        ListView results = activity.findViewById(R.id.search_results_list);
        searchView.setQuery(query, false);
        try {
            // On a timeout the comparison is repeated as an assertEquals, so the failure shows the
            // expected and actual lists instead of a bare timeout.
            waitUntil(() -> names(results).equals(Arrays.asList(expected)));
        } catch (AssertionError timedOut) {
            assertEquals(Arrays.asList(expected), names(results));
        }
    }

    private static List<String> names(ListView results) {
        List<String> names = new ArrayList<>();
        // The adapter check is part of the loop condition, so a list with no adapter yet gives an
        // empty list rather than a null pointer.
        for (int i = 0; results.getAdapter() != null && i < results.getCount(); i++) {
            Cursor row = (Cursor) results.getItemAtPosition(i);
            names.add(row.getString(row.getColumnIndexOrThrow("ProductName")));
        }
        return names;
    }

    @Test
    public void queryListsProductsByNameOrTagForTheResidencyAndTapOpensOne() {
        Intent main = chooseCouncil(3);
        // Council 3 has its glass (Wine Bottle) only in a house bin.
        prefs().edit().putString("SelectedResidencyType", "Apartment").commit();

        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertFinds(search, search.findViewById(R.id.searchView), "bottle", "Plastic Drinks Bottle");
        // Cardboard Box does not contain the word "packaging", so this query only passes through
        // the tag match.
        assertFinds(search, search.findViewById(R.id.searchView), "packaging", "Cardboard Box");

        ListView results = search.findViewById(R.id.search_results_list);
        // performItemClick needs the row view, its position and its id. The started intent must
        // carry productId 2 for the first result.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, results.getItemIdAtPosition(0));
        Intent product = shadowOf(search).getNextStartedActivity();
        assertEquals(IndividualProduct.class.getName(), product.getComponent().getClassName());
        assertEquals(2L, product.getLongExtra("productId", 0));

        // The search item of a GenericSearchActivity's menu lists the same way.
        prefs().edit().putString("SelectedResidencyType", "House").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        SearchView item = (SearchView) activity.getActionBarMenu().findItem(R.id.search).getActionView();
        // Back as a House resident, the wine bottle joins the results after the plastic bottle.
        assertFinds(activity, item, "bottle", "Plastic Drinks Bottle", "Wine Bottle");
    }

    @Test
    public void theSearchScreenShutsItsImageLoadersDownAndRebuildsOneWhenItReturns() throws Exception {
        chooseCouncil(3);
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).create();
        // A loader is captured after create and again after start, because each stage may hold its
        // own instance. Both must be shut down once the screen stops.
        Picasso created = picasso(controller.get(), SearchActivity.class);
        controller.start().resume();
        Picasso started = picasso(controller.get(), SearchActivity.class);
        controller.pause().stop();
        assertTrue(isShutDown(created));
        assertTrue(isShutDown(started));

        controller.restart().resume();
        // After restart the screen must hold a loader that is running and must still search as
        // before.
        assertFalse(isShutDown(picasso(controller.get(), SearchActivity.class)));
        assertFinds(controller.get(), controller.get().findViewById(R.id.searchView), "bottle", "Plastic Drinks Bottle", "Wine Bottle");
    }
}
