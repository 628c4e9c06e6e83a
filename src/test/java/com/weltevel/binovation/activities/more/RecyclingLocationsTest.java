/*
 * Robolectric tests of the recycling-centre screen. After a council is chosen, its list
 * placeholder is expected to fill with two centre rows, clicking a row opens a centre detail
 * activity, and the order-bin extra opens a web page. The first test answers the main screen's
 * start-up requests and pauses it before the list screen is built, so the list runs with the main
 * screen already idle. The second test detaches and reattaches the extras fragment and expects the
 * list to be rebuilt.
 */
package com.weltevel.binovation.activities.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.weltevel.binovation.AppTest;
import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.MainActivity;
import com.weltevel.binovation.activities.extras.OrderBin;
import com.weltevel.binovation.activities.extras.RecyclingCentre;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class RecyclingLocationsTest extends AppTest {

    @Test
    public void listsTheCouncilsCentresShowsOneAndOpensTheBinOrderPage() throws Exception {
        // Council 2 is the council whose two centres, detail text and bin-order address the
        // assertions below expect; the returned intent starts the main activity.
        Intent main = chooseCouncil(2);
        // The user comes from the main screen once its first-run refresh has been answered.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, main).setup();
        waitForRequests(home.get());
        home.pause();
        // The list activity is built with no intent extras, so what it shows depends only on state
        // left by the earlier steps.
        RecyclingCentreActivity host = Robolectric.buildActivity(RecyclingCentreActivity.class).setup().get();
        LinearLayout list = host.findViewById(R.id.recycling_centre_list_placeholder);
        // The rows arrive asynchronously, so the test polls until both exist before reading any of
        // them.
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("Eastbrook Household Waste Site", ((TextView) list.getChildAt(0)).getText().toString());
        // The second row is clicked, so the detail screen must show a different centre from the
        // first row's title checked above.
        list.getChildAt(1).performClick();

        // Robolectric records started activities instead of launching them; the recorded intent is
        // then used to build the detail activity by hand.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(RecyclingCentre.class.getName(), next.getComponent().getClassName());
        RecyclingCentre centre = Robolectric.buildActivity(RecyclingCentre.class, next).setup().get();
        assertEquals("Station Car Park Bottle Bank", text(centre, R.id.centreName));
        assertEquals("Glass bottles and jars.", text(centre, R.id.description));
        assertEquals("Station Road\nEastbrook", text(centre, R.id.address));
        // The chosen centre's telephone view is expected to be GONE, not merely blank.
        assertEquals(View.GONE, centre.findViewById(R.id.telephone).getVisibility());

        // The order-bin button lives on the list host, so its started intent is read from the same
        // shadow after the detail checks.
        host.findViewById(R.id.order_bin_extra).performClick();
        OrderBin order = Robolectric.buildActivity(OrderBin.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("http://www.eastbrook.example/new-bin",
                shadowOf((WebView) order.findViewById(R.id.order_bin_webview)).getLastLoadedUrl());
    }

    @Test
    public void aRecreatedViewListsTheCentresAgain() {
        chooseCouncil(2);
        RecyclingCentreActivity host = Robolectric.buildActivity(RecyclingCentreActivity.class).setup().get();
        waitUntil(() -> ((LinearLayout) host.findViewById(R.id.recycling_centre_list_placeholder)).getChildCount() == 2);
        // Detaching and reattaching the fragment with commitNow destroys and recreates its view
        // synchronously, within this test.
        Fragment extras = host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        host.getSupportFragmentManager().beginTransaction().detach(extras).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(extras).commitNow();
        // The new view must load both centres again, and its loading indicator must end hidden.
        waitUntil(() -> ((LinearLayout) host.findViewById(R.id.recycling_centre_list_placeholder)).getChildCount() == 2);
        assertEquals(View.GONE, host.findViewById(R.id.recycling_centres_loading).getVisibility());
    }

    /**
     * A missing id or a view that is not a TextView fails the test with an exception, not an
     * assertion.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
