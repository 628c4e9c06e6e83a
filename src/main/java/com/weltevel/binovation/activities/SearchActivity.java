/*
 * Searches products by name in the app's content provider and lists the matches. onCreate sets up
 * the custom action bar and a Picasso instance, loads the bin (with its council) and the category
 * named by the intent extras, and registers the activity as the SearchView listener. Each onStart
 * builds a fresh Picasso and result adapter, and onStop shuts Picasso down. Every non-empty query
 * restarts the search loader, and onCreateLoader turns mSearchString into a ProductSearch query.
 * onLoadFinished then gives the cursor to the adapter, whose ViewBinder fills each row and tags it
 * with the product id that a tap opens.
 */
package com.weltevel.binovation.activities;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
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

import nl.qbusict.cupboard.CupboardFactory;

/**
 * SearchActivity allows user to search for generic products
 * through a SearchView
 *
 * A bin id and category id can be passed over in the intent
 */

public class SearchActivity extends BinovationActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {

    private static String TAG = "GenericSearchActivity";
    // LoaderCallbacks identifiers
    // Loader for products
    protected static final int PRODUCTS_LOADER_ID = 200;
    // Loader for product search
    protected static final int SEARCH_PRODUCTS_LOADER_ID = 100;
    // Loader for categories
    protected static final int CATEGORIES_LOADER_ID = 300;

    /**
     * Intent that started the activity, read in onCreate for the "binId" and "categoryId" extras.
     */
    private Intent intent;
    /**
     * Becomes the result list's empty view once a search has finished.
     */
    private FrameLayout mNoSearchResults;
    /**
     * onLoadFinished and onLoaderReset swap cursors into this adapter and mProductListAdapter, so
     * each must be assigned before its loader runs.
     */
    protected SimpleCursorAdapter mCategoriesAdapter;
    private SimpleCursorAdapter mProductSearchAdapter;
    protected SimpleCursorAdapter mProductListAdapter;
    private SearchView searchView;
    /**
     * mBin, mCategory and mCouncil are cached by setBinFromId, setCategoryFromId and getCouncil,
     * so a repeated call with the same id skips the provider query.
     */
    protected Bin mBin;
    protected Category mCategory;
    protected Council mCouncil;
    /**
     * Current query text; onCreateLoader reads it when the search loader is created, so it must be
     * updated before restartLoader.
     */
    private String mSearchString = "";

    /**
     * Replaced on each onStart by loadPicassoImage and shut down in onStop.
     */
    Picasso picasso;

    private LinearLayout customActionbar;
    private ImageView backButton, homeButton;
    private TextView title;
    private LinearLayout linearSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        intent = getIntent();

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        customActionBar();
        loadPicassoImage();

        // Check if bin id and category id have been passed and set accordingly
        if (intent.hasExtra("binId")) {
            // Loading the bin also loads its council through getCouncil.
            setBinFromId(intent.getLongExtra("binId", 0));
        }

        if (intent.hasExtra("categoryId")) {
            setCategoryFromId(intent.getLongExtra("categoryId", 0));
        }

        searchProducts();
    }

    /**
     * Search for products
     */
    public void searchProducts() {
        searchView = (SearchView) findViewById(R.id.searchView);
        // The activity handles both submits and every text change.
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The search adapter and a new Picasso instance are rebuilt every time the activity
        // starts; onStop shuts the instance down.
        setupProductSearchAdapter();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops Picasso while the activity is not visible; onStart builds a new instance before
        // rows are bound again.
        picasso.shutdown();
    }

    /**
     * Init and set search product adapter
     */
    public void setupProductSearchAdapter() {

        loadPicassoImage();

        // No search results
        mNoSearchResults = findViewById(R.id.no_search_results);

        ListView listView = findViewById(R.id.search_results_list);
        // Until the first search finishes, the progress view stands in for an empty list;
        // onLoadFinished then swaps in the no-results view.
        listView.setEmptyView(findViewById(R.id.search_in_progress));

        // Open the selected product
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag holds the product _id that the ViewBinder below sets on the row, and it
                // is passed on as a Long extra.
                Long productId = (Long) view.getTag();

                Intent intent = new Intent(getApplicationContext(), IndividualProduct.class);
                intent.putExtra("productId", productId);
                startActivity(intent);
            }
        });

        // Only the _id column is mapped, so the binder runs once per row and fills the whole row
        // from the cursor itself.
        String from[] = new String[]{"_id"};
        int to[] = new int[]{R.id.productImage};

        mProductSearchAdapter = new SimpleCursorAdapter(
                this, R.layout.activity_search_list_product_item, null, from, to, 0);
        mProductSearchAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

                // Get parent element
                RelativeLayout parent = (RelativeLayout) view.getParent();

                // Add reference to product object
                Product product = CupboardFactory.cupboard().withCursor(cursor).get(Product.class);
                // The row is tagged with the product id so that onItemClick can read it from the
                // clicked view.
                parent.setTag(product._id);

                ImageView image = parent.findViewById(R.id.productImage);
                // The image URL is the product_image_remote_path resource followed by the
                // product's image file name.
                picasso
                        .load(getString(R.string.product_image_remote_path) + product.ProductImage)
                        .into(image);

                TextView productName = parent.findViewById(R.id.productText);
                productName.setText(product.ProductName);

                // Returning true tells the adapter the view is already bound, so it skips its
                // default binding.
                return true;
            }
        });
        listView.setAdapter(mProductSearchAdapter);
    }

    private void loadPicassoImage() {
        // onStart replaces the instance built in onCreate.
        if (picasso != null) {
            // Releases the old instance before a new one replaces it.
            picasso.shutdown();
        }
        picasso = new Picasso.Builder(SearchActivity.this)
                .downloader(new OkHttp3Downloader(imageAuthenticator()))
                .build();
    }

    /**
     * Handle query text submit
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        // Shares its steps with onQueryTextChange; returning true here means the SearchView takes
        // no default action on submit.
        mSearchString = query;
        if (!mSearchString.equals("")) {
            findViewById(R.id.search_results_frame).setVisibility(View.VISIBLE);
            // restartLoader drops any running search and starts a new one with the updated
            // mSearchString; the following initLoader finds that loader already in place and
            // reuses it.
            getSupportLoaderManager().restartLoader(SEARCH_PRODUCTS_LOADER_ID, null, this);
            getSupportLoaderManager().initLoader(SEARCH_PRODUCTS_LOADER_ID, null, this);
        } else {
            // An empty query hides the results frame and runs no query.
            findViewById(R.id.search_results_frame).setVisibility(View.GONE);
        }

        return true;
    }

    /**
     * Handle query text change listener
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        findViewById(R.id.search_results_frame).setVisibility(View.VISIBLE);
        mSearchString = newText;
        if (!mSearchString.equals("")) {
            findViewById(R.id.search_results_frame).setVisibility(View.VISIBLE);
            getSupportLoaderManager().restartLoader(SEARCH_PRODUCTS_LOADER_ID, null, this);
            getSupportLoaderManager().initLoader(SEARCH_PRODUCTS_LOADER_ID, null, this);
        } else {
            findViewById(R.id.search_results_frame).setVisibility(View.GONE);
        }

        // Returning false leaves the SearchView free to apply its default handling of the change.
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case SEARCH_PRODUCTS_LOADER_ID:

                Uri uri = ContentProvider.getUriForTable("ProductSearch");

                String selection = null;
                // No selection string is given; the arguments are the query wrapped in %
                // wildcards, twice, followed by the current residency type, so "can" gives
                // "%can%", "%can%" and the type.
                String[] selectionArgs = new String[]{
                        "%" + mSearchString + "%", "%" + mSearchString + "%",
                        ResidencyTypeHelper.getCurrentSelectedResidencyType(SearchActivity.this)};
                String order = "ProductName";

                return new CursorLoader(getApplicationContext(),
                        uri,
                        null, // Null returns all columns
                        selection, // selection
                        selectionArgs, // selection arguments
                        order);
            case PRODUCTS_LOADER_ID:
                // Needs mCategory and mBin already loaded; the arguments are the category id, then
                // the bin id.
                uri = ContentProvider.getUriForTable("ProductsInCategoryInBin");

                order = "Product.ProductName";
                String[] productsSelectionArgs = new String[]{String.valueOf(mCategory._id), String.valueOf(mBin._id)};

                return new CursorLoader(getApplicationContext(),
                        uri,
                        null, // Null returns all columns
                        null, // selection
                        productsSelectionArgs, // selection arguments
                        order);
            case CATEGORIES_LOADER_ID:
                uri = ContentProvider.getUriForTable("Category");

                // Needs mBin loaded. Bin categories "3" and "7" build "3,7,", which is trimmed to
                // "3,7" and gives the selection _id IN (3,7); with no categories, no IN clause is
                // added.
                String CategoryIDList = "";
                selection = "";

                for (String categoryId : mBin.getCategoryIdsForBin()) {
                    CategoryIDList += categoryId + ",";
                }

                if (!CategoryIDList.equals("")) {
                    CategoryIDList = CategoryIDList.substring(0, CategoryIDList.length() - 1);
                    selection = "_id IN (" + CategoryIDList + ")";
                }

                order = "Name";
                return new CursorLoader(getApplicationContext(),
                        uri,
                        null, // Null returns all columns
                        selection, // selection
                        null, // selection arguments
                        order);
            default:
                // Unknown ids get no loader.
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case SEARCH_PRODUCTS_LOADER_ID:
                // The search list becomes visible, and its empty view switches from the
                // in-progress view to the no-results frame.
                mProductSearchAdapter.swapCursor(data);
                ListView listView = findViewById(R.id.search_results_list);
                listView.setVisibility(View.VISIBLE);
                listView.setEmptyView(mNoSearchResults);
                break;
            case PRODUCTS_LOADER_ID:
                // Both grid loaders hide the shared progress view and show noContent when the grid
                // is empty.
                mProductListAdapter.swapCursor(data);
                findViewById(R.id.listInProgress).setVisibility(View.GONE);
                GridView gridView = findViewById(R.id.productList);
                gridView.setEmptyView((FrameLayout) findViewById(R.id.noContent));
                break;
            case CATEGORIES_LOADER_ID:
                mCategoriesAdapter.swapCursor(data);
                findViewById(R.id.listInProgress).setVisibility(View.GONE);
                gridView = findViewById(R.id.productList);
                gridView.setEmptyView((FrameLayout) findViewById(R.id.noContent));
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case SEARCH_PRODUCTS_LOADER_ID:
                // Each adapter drops its cursor here because the loader is releasing it.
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
     * Load the category with the given id, unless it is already set
     *
     * @param id long
     */
    protected void setCategoryFromId(long id) {
        // Returns early when the same category is already loaded.
        if (mCategory != null && mCategory._id == id) {
            return;
        }

        Uri categoryUri = ContentProvider.getUriForTable("Category", id);
        mCategory = CupboardFactory.cupboard().withContext(this).get(categoryUri, Category.class);
    }

    /**
     * Loads the bin with the given id unless it is already set, then loads its council.
     */
    protected void setBinFromId(long id) {
        if (mBin != null && mBin._id == id) {
            return;
        }

        Uri binUri = ContentProvider.getUriForTable("Bin", id);
        mBin = CupboardFactory.cupboard().withContext(this).get(binUri, Bin.class);
        getCouncil(mBin.CouncilID);
    }


    /**
     * Load the council with the given id, or null for id 0
     *
     * @param id long
     * @return Council
     */
    @Override
    public Council getCouncil(long id) {
        // Returns the cached council when the ids match. Id 0 clears the cache and yields null,
        // and any other id is read from the Council table by appending the id to its URI.
        if (mCouncil != null && mCouncil._id == id) {
            return mCouncil;
        }

        if (id == 0){
            mCouncil = null;
        }else{
            Uri councilUri = ContentUris.withAppendedId(
                    ContentProvider.getUriForTable("Council"),
                    id);
            mCouncil = CupboardFactory.cupboard().withContext(this).get(councilUri, Council.class);
        }

        return mCouncil;
    }

    public void customActionBar() {

        backButton = findViewById(R.id.backButton);
        homeButton = findViewById(R.id.homeButton);
        title = findViewById(R.id.title);
        ImageView binovationLogo = findViewById(R.id.bin_logo);
        binovationLogo.setVisibility(View.GONE);
        linearSearchView = findViewById(R.id.linearSearchView);
        customActionbar = findViewById(R.id.customActionbar);

        backButton.setOnClickListener(v -> onBackPressed());
        homeButton.setOnClickListener(v -> onBackPressed());

        customActionbar.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        homeButton.setVisibility(View.GONE);
        // Unlike PriorityArticle, this screen gives the custom bar a fixed title.
        title.setText("Search Products");
        linearSearchView.setVisibility(View.GONE);

    }
}
