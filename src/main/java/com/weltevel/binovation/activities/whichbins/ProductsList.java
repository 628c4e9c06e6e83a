/*
 * Shows the products of one category, given by the categoryId and binId extras. The header shows
 * the council logo and the category image and name, above a grid of products. Both ids are set
 * through the inherited setters before the header is built. The grid, its click handling and the
 * loader are set up only when a category was found. During binding, each row stores its product id
 * in its tag, and a tap opens IndividualProduct with that id and the bin id.
 * setupProductSearchAdapter runs whether or not a category exists, and the activity's own Picasso
 * instance is shut down in onDestroy.
 */
package com.weltevel.binovation.activities.whichbins;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.GenericSearchActivity;
import com.weltevel.binovation.activities.MainActivity;
import com.weltevel.binovation.activities.SearchActivity;
import com.weltevel.binovation.data.Product;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import nl.qbusict.cupboard.CupboardFactory;

public class ProductsList extends GenericSearchActivity implements LoaderManager.LoaderCallbacks<Cursor>
{
    private final String TAG = "ProductsList";
    private LinearLayout linearSearchView;
    private LinearLayout customActionbar;
    private ImageView backButton;
    private ImageView homeButton;
    private TextView title;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whichbins_category_products);

        intent = getIntent();
        // A missing extra gives 0.
        Long categoryId = intent.getLongExtra("categoryId", 0);
        setCategoryFromId(categoryId);

        Long binId = intent.getLongExtra("binId", 0);
        setBinFromId(binId);
        if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

        // customActionBar reads mCategory.Name (empty without a category), so the category must be
        // set before this call.
        customActionBar();
        loadPicassoImage();

        picasso.load(getString(R.string.council_image_remote_path) + getCouncil().Logo).placeholder(R.drawable.image_faded_logo_grey).into(((ImageView) findViewById(R.id.councilLogo)));

        // Without a category, the grid gets no listener, adapter or loader, so only the header and
        // the search adapter are set up.
        if(mCategory!=null) {
            ImageView categoryImage = (ImageView) findViewById(R.id.binImage);
            // A bundled drawable is preferred. The remote icon is used only when no drawable id is
            // found.
            int resID = mCategory.getImageResourceId(getApplicationContext());
            if (resID > 0) {
                picasso.load(resID).into(categoryImage);
            } else {
                picasso.load(getString(R.string.category_image_remote_path) + mCategory.Icon).into(categoryImage);
            }

            TextView binNameView = (TextView) findViewById(R.id.binName);
            GridView productGrid = (GridView)findViewById(R.id.productList);
            productGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // This reads the product id that the view binder set on the row with setTag.
                    Long productId = (Long) view.getTag();
                    Intent intent = new Intent(getApplicationContext(), IndividualProduct.class);
                    intent.putExtra("binId", mBin._id);
                    intent.putExtra("productId", productId);
                    startActivity(intent);
                }
            });

            binNameView.setText(mCategory.Name);
            
            // Creating an array of columns to bind to views
            String[] from = new String[] { "_id" };
    		int[] to = new int[] { R.id.productImage };

    		// creating the product list adapter
    		mProductListAdapter = new SimpleCursorAdapter(this,
    				R.layout.activity_whichbins_list_product_item, null,
    				from, to, 0);

            mProductListAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder()
            {
                @Override
                public boolean setViewValue(View view, Cursor cursor, int columnIndex)
                {
                    // get views
                    LinearLayout productLayout = (LinearLayout)view.getParent();
                    Product product = CupboardFactory.cupboard().withCursor(cursor).get(Product.class);
                    // save id in tag
                    productLayout.setTag(product._id);

                    ImageView productImage = (ImageView)productLayout.findViewById(R.id.productImage);
                    // Product images always load from the remote path. No bundled drawable is
                    // checked.
                    picasso.load(getString(R.string.product_image_remote_path) + product.ProductImage).into(productImage);
                    ((TextView)productLayout.findViewById(R.id.productText)).setText(product.ProductName);
                    // Returning true stops the adapter's default binding for this view.
                    return true;
                }
    		});
    		productGrid.setAdapter(mProductListAdapter);
    		
    		// The loader with PRODUCTS_LOADER_ID reports back to this activity. If that loader
    		// already exists, it is reused.
    		getSupportLoaderManager().initLoader(PRODUCTS_LOADER_ID, null, this);
    		
        }

        setupProductSearchAdapter();
    }

    Picasso picasso;

    private void loadPicassoImage() {
        OkHttp3Downloader downloader = new OkHttp3Downloader(imageAuthenticator());
        picasso = new Picasso.Builder(this).downloader(downloader).build();
    }

    @Override
    protected void onResume() {
		super.onResume();
		String title = mCategory != null ? mCategory.Name : "";
		sendAnalyticsView("Product List for Category: " + title);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        picasso.shutdown();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The settings item is consumed without doing anything. Everything else goes to the
        // superclass.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void customActionBar(){

        backButton = (ImageView) findViewById(R.id.backButton);
        homeButton = (ImageView) findViewById(R.id.homeButton);
        title	   = (TextView)  findViewById(R.id.title);
        linearSearchView = (LinearLayout) findViewById(R.id.linearSearchView);
        customActionbar	   = (LinearLayout) findViewById(R.id.customActionbar);
        customActionbar.setVisibility(View.VISIBLE);
        backButton.setVisibility(android.view.View.VISIBLE);
        homeButton.setVisibility(android.view.View.VISIBLE);
        linearSearchView.setVisibility(android.view.View.VISIBLE);
        // This falls back to an empty title when no category was set.
        title.setText(mCategory != null ? mCategory.Name : "");

        backButton.setOnClickListener(view -> {
            onBackPressed();
        });

        // The flags clear the task, so MainActivity starts as the root of a new back stack.
        homeButton.setOnClickListener(view -> {
            Intent newIntent = new Intent(ProductsList.this,MainActivity.class);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(newIntent);
            finish();
        });

        // Both ids are forwarded from the launching intent, each defaulting to 0.
        linearSearchView.setOnClickListener(view -> {
            Intent newIntent = new Intent(ProductsList.this,SearchActivity.class);
            newIntent.putExtra("categoryId", intent.getLongExtra("categoryId", 0));
            newIntent.putExtra("binId", intent.getLongExtra("binId", 0));
            startActivity(newIntent);

        });

    }

    /**
     * A placeholder fragment containing a simple view.
     */
	public static class PlaceholderFragment extends Fragment
	{

        @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{

			// attachToRoot is false because the fragment manager attaches the returned view
			// itself.
			View rootView = inflater.inflate(R.layout.fragment_what_goes_into_abin_products, container, false);
            return rootView;
		}
	}
}
