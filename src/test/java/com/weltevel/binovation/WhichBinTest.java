/*
 * Walks the bin guide and its residency filter. From MainActivity's bin tab, a tapped bin opens
 * its categories, a category opens its products, and a product opens a page listing the bins that
 * suit the stored residency type. The picker stores House or Apartment under SelectedResidencyType
 * and refilters the bin pager, and the control is hidden for a council that offers no choice.
 * binsTab, shownBins and tapRow are shared navigation helpers, and the bin names and ids expected
 * here come from the council data that AppTest serves.
 */
package com.weltevel.binovation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.weltevel.binovation.activities.MainActivity;
import com.weltevel.binovation.activities.whichbins.CategoriesList;
import com.weltevel.binovation.activities.whichbins.IndividualProduct;
import com.weltevel.binovation.activities.whichbins.ProductsList;
import com.weltevel.binovation.data.Bin;
import com.weltevel.binovation.fragments.residencytype.ResidencyTypeSelectionDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WhichBinTest extends AppTest {

    /**
     * Builds MainActivity for the council, waits for its startup requests, switches the bottom
     * navigation to the bin tab, and idles so that the pager lays out its pages.
     */
    private MainActivity binsTab(int councilId) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, chooseCouncil(councilId)).setup().get();
        waitForRequests(main);
        main.bottomNavigationView.setSelectedItemId(R.id.bin);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Names of the bins on the pager's laid-out pages (the current one and its neighbour). */
    private List<String> shownBins(Activity main) {
        ViewPager pager = main.findViewById(R.id.binsPager);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Relies on each page view carrying its Bin as the view tag.
            names.add(((Bin) pager.getChildAt(i).getTag()).Name);
        }
        return names;
    }

    /** Taps the grid/list row whose cursor column has the value and returns the activity it starts. */
    private Intent tapRow(Activity activity, int viewId, String column, String value) {
        AdapterView<?> grid = activity.findViewById(viewId);
        // Rows load asynchronously, so the helper waits for a non-empty adapter before searching.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getCount(); i++) {
            Cursor row = (Cursor) grid.getItemAtPosition(i);
            // Matching on a column value rather than on a position keeps the helper independent of
            // sort order.
            if (value.equals(row.getString(row.getColumnIndexOrThrow(column)))) {
                // A row view is built from the adapter and passed along with the row's position
                // and id, as a real tap would supply them.
                grid.performItemClick(grid.getAdapter().getView(i, null, (ViewGroup) grid), i, grid.getItemIdAtPosition(i));
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        // If no row has the value, the test fails.
        throw new AssertionError(value + " not listed");
    }

    @Test
    public void binLeadsToCategoriesProductsAndProductWithItsBins() throws Exception {
        // Storing House up front means MainActivity does not open the residency picker over the
        // tab.
        prefs().edit().putString("SelectedResidencyType", "House").commit();
        MainActivity main = binsTab(2);
        // Council 2 has three bins for a house; only the first two pages are laid out.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.binsPager)).getAdapter().getCount());
        assertEquals(Arrays.asList("Glass Bin", "Recycling Bin"), shownBins(main));

        // Child 1 is the Recycling Bin page, the second name in shownBins; tapping its image opens
        // its categories with binId 202.
        ViewGroup page = (ViewGroup) ((ViewPager) main.findViewById(R.id.binsPager)).getChildAt(1);
        page.findViewById(R.id.binImage).performClick();
        Intent categories = shadowOf(main).getNextStartedActivity();
        assertEquals(202L, categories.getLongExtra("binId", 0));

        Activity categoryList = Robolectric.buildActivity(CategoriesList.class, categories).setup().get();
        AdapterView<?> grid = categoryList.findViewById(R.id.productList);
        // Bin 202 has two categories; Plastics carries category id 12.
        waitUntil(() -> grid.getCount() == 2);
        Intent products = tapRow(categoryList, R.id.productList, "Name", "Plastics");
        assertEquals(ProductsList.class.getName(), products.getComponent().getClassName());
        assertEquals(12L, products.getLongExtra("categoryId", 0));

        Activity productList = Robolectric.buildActivity(ProductsList.class, products).setup().get();
        Intent product = tapRow(productList, R.id.productList, "ProductName", "Plastic Drinks Bottle");
        assertEquals(IndividualProduct.class.getName(), product.getComponent().getClassName());

        Activity item = Robolectric.buildActivity(IndividualProduct.class, product).setup().get();
        assertEquals("Plastic Drinks Bottle", ((TextView) item.findViewById(R.id.name)).getText().toString());
        assertEquals("Rinse it and put the lid back on.", ((TextView) item.findViewById(R.id.instructions)).getText().toString());
        assertTrue(shadowOf((WebView) item.findViewById(R.id.product_text)).getLastLoadDataWithBaseURL().data
                .contains("<p>Bottles become fibres for clothing.</p>"));
        // The product is in bins 202 (Both) and 203 (Apartment); a house sees only the first.
        ViewGroup bins = item.findViewById(R.id.productBins);
        assertEquals(1, bins.getChildCount());
        assertEquals("Recycling Bin", ((TextView) bins.getChildAt(0).findViewById(R.id.binName)).getText().toString());
    }

    @Test
    public void productsListWithoutAStoredCategoryOpensWithoutIt() {
        chooseCouncil(2);
        // With only a binId and no category stored, the title stays empty and the search bar is
        // shown.
        Activity products = Robolectric.buildActivity(ProductsList.class, new Intent().putExtra("binId", 202L)).setup().get();
        assertEquals("", ((TextView) products.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, products.findViewById(R.id.linearSearchView).getVisibility());
    }

    @Test
    public void choosingApartmentFromTheResidencyControlStoresItAndRefiltersTheBins() throws Exception {
        MainActivity main = binsTab(2);
        // With no type stored, MainActivity asks for one; the control then shows the choice.
        DialogFragment overlay = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ResidencyTypeSelectionFragment");
        // Choosing a type dismisses the dialog asynchronously, hence the wait before the screen is
        // checked.
        overlay.getDialog().findViewById(R.id.residency_type_house).performClick();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("ResidencyTypeSelectionFragment") == null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.residency_type_selection).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_home_apartment).getVisibility());
        assertEquals("House", ((TextView) main.findViewById(R.id.tv_residency)).getText().toString());
        assertEquals(Arrays.asList("Glass Bin", "Recycling Bin"), shownBins(main));

        // Tapping the control reopens the picker under the same tag.
        main.findViewById(R.id.residency_type_selection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ResidencyTypeSelectionFragment");
        picker.getDialog().findViewById(R.id.residency_type_apartment).performClick();
        // The choice is stored when the option is tapped, before the dialog has gone.
        assertEquals("Apartment", prefs().getString("SelectedResidencyType", null));
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("ResidencyTypeSelectionFragment") == null);
        // Apartment swaps in a different set of bins, while the pager still holds three.
        assertEquals(Arrays.asList("Recycling Bin", "Communal Recycling Bin"), shownBins(main));
        assertEquals(3, ((ViewPager) main.findViewById(R.id.binsPager)).getAdapter().getCount());
        assertEquals("Apartment", ((TextView) main.findViewById(R.id.tv_residency)).getText().toString());
    }

    @Test
    public void aRecreatedMainScreenAsksForTheResidencyOnlyOnce() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, chooseCouncil(2)).setup();
        // recreate() destroys the activity and builds it again; the restored dialog and a freshly
        // requested one must not both be present, so exactly one picker is allowed.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ResidencyTypeSelectionDialogFragment).count());
    }

    @Test
    public void residencyChosenAfterLeavingAndReturningToTheAppRefiltersTheBins() throws Exception {
        prefs().edit().putString("SelectedResidencyType", "House").commit();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, chooseCouncil(2)).setup();
        MainActivity main = screen.get();
        waitForRequests(main);
        main.bottomNavigationView.setSelectedItemId(R.id.bin);
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving and returning to the app; the control must still refilter the bins after the
        // screen restarts and resumes.
        screen.pause().stop().start().resume();

        main.findViewById(R.id.residency_type_selection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ResidencyTypeSelectionFragment");
        picker.getDialog().findViewById(R.id.residency_type_apartment).performClick();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("ResidencyTypeSelectionFragment") == null);
        assertEquals(Arrays.asList("Recycling Bin", "Communal Recycling Bin"), shownBins(main));
    }

    @Test
    public void residencyPickerWithNoCurrentTypeShowsBothOptionsUnselected() {
        // A bare host with no stored type, so the picker has no current choice to mark.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new ResidencyTypeSelectionDialogFragment().show(host.getSupportFragmentManager(), "picker");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("picker")).getDialog();
        // Both options carry a colour filter, meaning neither one is shown as chosen.
        assertNotNull(((ImageView) picker.findViewById(R.id.residency_type_house)).getColorFilter());
        assertNotNull(((ImageView) picker.findViewById(R.id.residency_type_apartment)).getColorFilter());
    }

    @Test
    public void residencyPickerTappedJustBeforeTheAppIsLeftStillCloses() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, chooseCouncil(2)).setup();
        MainActivity main = screen.get();
        DialogFragment overlay = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ResidencyTypeSelectionFragment");
        overlay.getDialog().findViewById(R.id.residency_type_house).performClick();
        // The screen is paused and stopped before the looper runs the dismissal; the picker must
        // still be removed afterwards.
        screen.pause().stop();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("ResidencyTypeSelectionFragment") == null);
    }

    @Test
    public void residencyControlIsHiddenWhenTheCouncilDoesNotOfferTheChoice() throws Exception {
        // Council 3 offers no residency choice, so no picker is opened and both the control and
        // its row are gone.
        MainActivity main = binsTab(3);
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("ResidencyTypeSelectionFragment"));
        assertEquals(View.GONE, main.findViewById(R.id.residency_type_selection).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_home_apartment).getVisibility());
    }

    @Test
    public void closedBinScreensShutTheirImageLoadersDown() throws Exception {
        chooseCouncil(2);
        // Bin 202 and product 2 belong to council 2's data.
        assertShutsItsImageLoaderDownWhenClosed(CategoriesList.class, new Intent().putExtra("binId", 202L));
        assertShutsItsImageLoaderDownWhenClosed(IndividualProduct.class, new Intent().putExtra("productId", 2L));
    }

    /**
     * Runs the screen through to destroy, then checks the image loader that the picasso helper
     * finds for that screen class; the class name labels the failure.
     */
    private <T extends Activity> void assertShutsItsImageLoaderDownWhenClosed(Class<T> screen, Intent open) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(screen, open).setup();
        controller.pause().stop().destroy();
        assertTrue(screen.getSimpleName(), isShutDown(picasso(controller.get(), screen)));
    }
}
