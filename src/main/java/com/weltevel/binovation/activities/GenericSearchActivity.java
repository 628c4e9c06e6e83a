/*
 * Activity base that lays a live product search over a screen and can also load the products of a
 * category within a bin, or the categories of a bin, into grids. onStart builds a Picasso instance
 * and the search list adapter, and menu creation connects the SearchView to the query callbacks.
 * Each non-empty query is stored and restarts the search loader, whose cursor is swapped into the
 * adapter, and a view binder fills each row. setCategoryFromId and setBinFromId cache mCategory
 * and mBin, which the other two loaders read, so they must be called before those loaders start.
 */
package com.weltevel.binovation.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.whichbins.IndividualProduct;
import com.weltevel.binovation.data.Bin;
import com.weltevel.binovation.data.Category;
import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.data.Council;
import com.weltevel.binovation.data.Product;
import com.weltevel.binovation.helpers.ResidencyTypeHelper;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class GenericSearchActivity extends BinovationActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor>  {

    private static String TAG = "GenericSearchActivity";

    /**
     * Read by onCreateLoader to build the LIKE patterns, so it is assigned before the search
     * loader is restarted.
     */
    private String mSearchString = "";
    private SimpleCursorAdapter mProductSearchAdapter;
    private FrameLayout mNoSearchResults;

    protected SimpleCursorAdapter mProductListAdapter;
    protected SimpleCursorAdapter mCategoriesAdapter;

    /**
     * These ids tell the three loaders apart in the shared onCreateLoader, onLoadFinished and
     * onLoaderReset callbacks.
     */
    protected static final int SEARCH_PRODUCTS_LOADER_ID = 100;
    protected static final int PRODUCTS_LOADER_ID = 200;
    protected static final int CATEGORIES_LOADER_ID = 300;

    /**
     * Cached by setBinFromId and setCategoryFromId; null until those run.
     */
    protected Bin mBin;
    protected Category mCategory;
    protected Council mCouncil;
    /**
     * Rebuilt on every onStart and shut down in onStop, so it is only usable between the two.
     */
    Picasso picasso;

    @Override
    public void onStart() {
        super.onStart();
        setupProductSearchAdapter();
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart builds a fresh instance through setupProductSearchAdapter, so the one shut down
        // here is not reused.
        picasso.shutdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSearchString = "";
        // With an empty query this ends with the results frame hidden, so a resumed screen shows
        // no earlier results.
        onQueryTextChange("");
    }

    public void setupProductSearchAdapter() {
        loadPicassoImage();
        // Set the loader for the search items
        mNoSearchResults = findViewById(R.id.no_search_results);

        ListView resultsList = findViewById(R.id.search_results_list);
        // Shown until the first cursor arrives; onLoadFinished then switches the empty view to the
        // no-results frame.
        resultsList.setEmptyView(findViewById(R.id.search_in_progress));
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the product _id that the view binder stored on the image's parent
                // layout.
                Long productId = (Long)view.getTag();

                // Open the individual product activity
                Intent intent = new Intent(getApplicationContext(), IndividualProduct.class);
                intent.putExtra("productId", productId);
                startActivity(intent);
            }
        });

        // Only _id is mapped, so the binder runs once per row and fills both the image and the
        // name from the whole cursor row.
        String[] col = new String[] { "_id" };
        int[] to = new int[] { R.id.productImage };

        mProductSearchAdapter = new SimpleCursorAdapter(this, R.layout.activity_search_list_product_item,
                null, col, to, 0 );
        mProductSearchAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                RelativeLayout rl = (RelativeLayout)view.getParent();

                // Maps the cursor's current row onto a Product, giving access to every column, not
                // just the mapped one.
                Product p = cupboard().withCursor(cursor).get(Product.class);
                rl.setTag(p._id);
                ImageView iv = rl.findViewById(R.id.productImage);
                // The URL is the string resource followed directly by the product's ProductImage
                // value, with no separator added.
                picasso.load(getString(R.string.product_image_remote_path) + p.ProductImage).into(iv);

                // Put the product name in
                TextView tv = (TextView)rl.findViewById(R.id.productText);
                tv.setText(p.ProductName);
                // Returning true tells SimpleCursorAdapter the view is bound, so its default
                // binding of the _id column is skipped.
                return true;
            }
        });
        resultsList.setAdapter(mProductSearchAdapter);
    }

    private void loadPicassoImage() {
        // The client from imageAuthenticator becomes Picasso's downloader, so every product image
        // request goes through it.
        OkHttpClient myClient = imageAuthenticator();
        // A screen that set up its search in onCreate has an instance to replace.
        if (picasso != null) {
            picasso.shutdown();
        }
        picasso = new Picasso.Builder(this).downloader(new OkHttp3Downloader(myClient)).build();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.generic_search_menu, menu);
        setupSearchMenuOption(menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void setupSearchMenuOption(Menu menu) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Ties the SearchView to this activity's searchable configuration; typed text reaches this
        // activity through the query listener.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.search_hint));

        // search_src_text is the SearchView's own text field, recoloured so the hint and typed
        // text show in white.
        final TextView searchText = (TextView) searchView.findViewById(
                R.id.search_src_text);
        searchText.setHintTextColor(Color.WHITE);
        searchText.setTextColor(Color.WHITE);


        // Expanding the search action shows the results frame and collapsing hides it, so results
        // only cover the screen while searching.
        MenuItemCompat.OnActionExpandListener expandListener = new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                findViewById(R.id.search_results_frame).setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                findViewById(R.id.search_results_frame).setVisibility(View.GONE);
                return true;
            }
        };
        MenuItemCompat.setOnActionExpandListener(searchItem, expandListener);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Store the search string
        mSearchString = query;

        if (!query.equals("")) {
            findViewById(R.id.search_results_frame).setVisibility(View.VISIBLE);

            // Restart the search loader with the new query
            getSupportLoaderManager().restartLoader(SEARCH_PRODUCTS_LOADER_ID, null, this);
            // initLoader finds the loader restartLoader just created for this id and keeps it.
            getSupportLoaderManager().initLoader(SEARCH_PRODUCTS_LOADER_ID, null, this);
        } else {
            findViewById(R.id.search_results_frame).setVisibility(View.GONE);
        }

        // Returning true marks the submit as handled, so the SearchView takes no default action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Make sure the results frame shows up
        findViewById(R.id.search_results_frame).setVisibility(View.VISIBLE);

        // Store the search string
        mSearchString = query;

        if (!query.equals("")) {
            findViewById(R.id.search_results_frame).setVisibility(View.VISIBLE);

            // Restart the search loader with the new query
            getSupportLoaderManager().restartLoader(SEARCH_PRODUCTS_LOADER_ID, null, this);
            getSupportLoaderManager().initLoader(SEARCH_PRODUCTS_LOADER_ID, null, this);
        } else {
            findViewById(R.id.search_results_frame).setVisibility(View.GONE);
        }

        // Returning false leaves the change to the SearchView's default handling.
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        switch (id) {
            // Search for products
            case SEARCH_PRODUCTS_LOADER_ID:
                // Selection is null, so the three arguments feed the provider's query for the
                // ProductSearch URI; typing "tin" gives "%tin%" twice plus the current residency
                // type, sorted by ProductName.
                loader = new CursorLoader(this.getApplicationContext(),
                        ContentProvider.getUriForTable("ProductSearch"),
                        null,
                        null,
                        new String[]{"%" + mSearchString + "%", "%" + mSearchString + "%", ResidencyTypeHelper.getCurrentSelectedResidencyType(this)},
                        "ProductName");
                break;

            case PRODUCTS_LOADER_ID:
                // Needs mCategory and mBin set; the arguments are the category id then the bin id.
                loader = new CursorLoader(this.getApplicationContext(),
                        ContentProvider.getUriForTable("ProductsInCategoryInBin"),
                        null,// projection
                        null,   // selection clause
                        new String[] { String.valueOf(mCategory._id), String.valueOf(mBin._id) },
                        "Product.ProductName");
                break;

            case CATEGORIES_LOADER_ID:
                // Turn the list of product categories into a comma-separated "1,2,3,4,5"
                String selection = "";
                // Ids {"3","7","9"} become "3,7,9,", the trailing comma is cut, giving "_id IN
                // (3,7,9)".
                String[] categoryIds = mBin.getCategoryIdsForBin();
                int categoryCount = categoryIds.length;
                for (int i = 0; i < categoryCount; i++) {
                    selection += categoryIds[i] + ",";
                }

                if (!selection.equals("")) {
                    selection = "_id IN (" + selection.substring(0, selection.length() - 1) + ")";
                } else {
                    // A bin with no categories lists none.
                    selection = "_id IN ()";
                }

                loader = new CursorLoader(this.getApplicationContext(),
                        ContentProvider.getUriForTable("Category"),
                        null,
                        selection,
                        null,
                        "Name");
                break;
        }

        // An id outside the three constants returns null.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swap the cursor depending on the loader
        switch (loader.getId()) {
            case SEARCH_PRODUCTS_LOADER_ID:
                mProductSearchAdapter.swapCursor(data);

                ListView resultsList = findViewById(R.id.search_results_list);
                resultsList.setVisibility(View.VISIBLE);
                // From now on an empty result shows the no-results frame instead of the
                // in-progress one.
                resultsList.setEmptyView(mNoSearchResults);

                break;

            case PRODUCTS_LOADER_ID:
                // This class never assigns mProductListAdapter or mCategoriesAdapter; each must be
                // set before its loader starts.
                mProductListAdapter.swapCursor(data);

                // Hides the progress view and lets the grid show noContent when the cursor is
                // empty.
                findViewById(R.id.listInProgress).setVisibility(View.GONE);
                GridView gridView = (GridView) findViewById(R.id.productList);
                FrameLayout fr = (FrameLayout) findViewById(R.id.noContent);
                gridView.setEmptyView(fr);
                break;

            case CATEGORIES_LOADER_ID:
                // Categories share the same productList grid and noContent frame as products, so
                // only one of the two lists is shown at a time.
                mCategoriesAdapter.swapCursor(data);

                findViewById(R.id.listInProgress).setVisibility(View.GONE);
                GridView categoriesGridView = (GridView) findViewById(R.id.productList);
                FrameLayout frc = (FrameLayout) findViewById(R.id.noContent);
                categoriesGridView.setEmptyView(frc);

                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursors keeps the adapters from reading cursors the loader is about to
        // close.
        switch (loader.getId()) {
            case SEARCH_PRODUCTS_LOADER_ID:
                mProductSearchAdapter.swapCursor(null);
                break;
            case PRODUCTS_LOADER_ID:
                mProductListAdapter.swapCursor(null);
                break;
            case CATEGORIES_LOADER_ID:
                mCategoriesAdapter.swapCursor(null);
                break;
        }
    }

    /**
     * When the cached category already has this id the provider query is skipped; otherwise the
     * row is fetched by URI.
     */
    protected void setCategoryFromId(long categoryId) {
        if (mCategory != null) {
            if (mCategory._id == categoryId) {
                return;
            }
        }

        Uri categoryUri = ContentProvider.getUriForTable("Category", categoryId);
        mCategory = cupboard().withContext(this).get(categoryUri, Category.class);
    }

    /**
     * Only a changed id reloads the bin, so the council lookup also runs just once per bin id.
     */
    protected void setBinFromId(long binId) {
        if (mBin != null) {
            if (mBin._id == binId) {
                return;
            }
        }

        Uri binUri = ContentProvider.getUriForTable("Bin", binId);
        mBin = cupboard().withContext(this).get(binUri, Bin.class);

        // Get the council as well
        getCouncil(mBin.CouncilID);
    }
}
