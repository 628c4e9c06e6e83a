/*
 * Shows the categories for the bin given by the binId extra: a header with the council logo, the
 * bin image and the coloured bin name, above a grid of categories. The bin must be set through
 * setBinFromId before customActionBar and the image code run, because both read mBin, and
 * loadPicassoImage must run before any picasso call. While a grid row is bound, its category id is
 * stored in the row's tag; a tap reads that tag and opens ProductsList with the bin and category
 * ids. The Picasso instance built here belongs to this activity and is shut down in onDestroy.
 */
package com.weltevel.binovation.activities.whichbins;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.GenericSearchActivity;
import com.weltevel.binovation.activities.MainActivity;
import com.weltevel.binovation.activities.SearchActivity;
import com.weltevel.binovation.data.Category;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import nl.qbusict.cupboard.CupboardFactory;

public class CategoriesList extends GenericSearchActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private final String TAG = "CategoriesList";
    private LinearLayout linearSearchView;
    private LinearLayout customActionbar;
    private ImageView backButton;
    private ImageView homeButton;
    private TextView title;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whichbins_categories);
        
        intent = getIntent();
        // A missing extra gives 0, which is boxed to a Long and passed on to setBinFromId.
        Long binId = intent.getLongExtra("binId", 0);
        setBinFromId(binId);
        if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

        customActionBar();
        loadPicassoImage();
        picasso.load(getString(R.string.council_image_remote_path) + getCouncil().Logo).placeholder(R.drawable.image_faded_logo_grey).into(((ImageView) findViewById(R.id.councilLogo)));

        ImageView binImage = (ImageView) findViewById(R.id.binImage);
        // A null or empty Image name means there is no remote picture, so the bin's own drawable
        // name is looked up instead. getIdentifier returns 0 when no drawable has that name, and
        // the resID > 0 check then leaves the view blank.
        if (mBin.Image != null && !mBin.Image.equals("")) {
            picasso.load(getString(R.string.bin_image_remote_path) + mBin.Image).into(binImage);
        } else {
            String drawableName = mBin.getBinDrawableName();
            int resID = getResources().getIdentifier(drawableName, "drawable", getPackageName());
            if (resID > 0) {
                picasso.load(resID).into(binImage);
            }
        }

        TextView binNameView = (TextView) findViewById(R.id.binName);
        binNameView.setTextColor(mBin.getBinTextColour());
        binNameView.setText(mBin.Name);
        // If getBinTextColour fails on the bin's Colour, the error is logged with the raw value
        // between bars, so stray spaces show. The view keeps its current colour.
        try {
            binNameView.setTextColor(mBin.getBinTextColour());
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "Colour could not be parsed |" + mBin.Colour + "| - illegal Argument Exception");
        } catch (StringIndexOutOfBoundsException ex) {
            Log.e(TAG, "Colour could not be parsed |" + mBin.Colour + "| - String out of bounds Exception");
        }

        GridView productGrid = (GridView) findViewById(R.id.productList);
        productGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is the id that the view binder stored with setTag, so it comes back as a
                // boxed Long. It is read from the clicked item view, which works only while
                // productImage's direct parent is the row root the grid passes in.
                Long categoryId = (Long) view.getTag();
                Intent intent = new Intent(CategoriesList.this.getApplicationContext(), ProductsList.class);
                intent.putExtra("binId", mBin._id);
                intent.putExtra("categoryId", categoryId);
                startActivity(intent);
            }
        });
        // The in-progress view is shown whenever the adapter has no rows, which includes the time
        // before any cursor arrives.
        productGrid.setEmptyView(findViewById(R.id.listInProgress));
        
     // Creating an array of columns to bind to views
        String[] from = new String[] { "_id" };
		int[] to = new int[] { R.id.productImage };

		// creating the category adapter
		mCategoriesAdapter = new SimpleCursorAdapter(this,
				R.layout.activity_whichbins_list_category_item, null,
				from, to, 0);

        mCategoriesAdapter
				.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
					
					@Override
					public boolean setViewValue(View view, Cursor cursor,
							int columnIndex) {
						// get views
						LinearLayout categoryLayout = (LinearLayout) view
								.getParent();
						// Cupboard maps the cursor's current row onto a Category.
						Category category = CupboardFactory.cupboard().withCursor(cursor)
								.get(Category.class);
						// save id
						categoryLayout.setTag(category._id);

						String imagePath = getString(R.string.category_image_remote_path)
                                + category.Icon;
						CircleImageView productImage = (CircleImageView) categoryLayout
								.findViewById(R.id.productImage);
                        // A bundled drawable for the category takes priority. The remote icon path
                        // is used only when no drawable id is found.
                        int resID = category.getImageResourceId(CategoriesList.this);
                        if (resID > 0) {
                            picasso.load(resID).into(productImage);
                        } else {
                            picasso.load(imagePath).into(productImage);
                        }
						((TextView) categoryLayout
								.findViewById(R.id.productText))
								.setText(category.Name);
						// Returning true tells the adapter that this view is already bound, so it
						// skips its default binding.
						return true;

					}
				});
		productGrid.setAdapter(mCategoriesAdapter);
		
		// The LoaderManager calls this activity back for CATEGORIES_LOADER_ID. If a loader with
		// that id already exists, it is reused.
		getSupportLoaderManager()
		.initLoader(CATEGORIES_LOADER_ID, null, this);
    }

    /**
     * This stays null until loadPicassoImage runs.
     */
    Picasso picasso;

    /**
     * The Picasso instance downloads through OkHttp3 with the authenticator from
     * imageAuthenticator, so authenticated image URLs can load.
     */
    private void loadPicassoImage() {
        OkHttp3Downloader downloader = new OkHttp3Downloader(imageAuthenticator());
        picasso = new Picasso.Builder(this).downloader(downloader).build();
	}

    @Override
    protected void onResume() {
        super.onResume();
        String title =  mBin != null ? mBin.Name : "";
        sendAnalyticsView("Category List for Bin: " + title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This releases the Picasso instance created for this activity.
        picasso.shutdown();
    }

    public void customActionBar() {

        backButton = (ImageView) findViewById(R.id.backButton);
        homeButton = (ImageView) findViewById(R.id.homeButton);
        title = (TextView) findViewById(R.id.title);
        linearSearchView = (LinearLayout) findViewById(R.id.linearSearchView);
        customActionbar = (LinearLayout) findViewById(R.id.customActionbar);
        customActionbar.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        homeButton.setVisibility(View.VISIBLE);
        linearSearchView.setVisibility(View.VISIBLE);
        // This needs mBin to be non-null, so the bin must already be set.
        title.setText(mBin.Name);

        backButton.setOnClickListener(view -> onBackPressed());

        // The flags clear the task, so MainActivity becomes its fresh root and the back stack is
        // dropped.
        homeButton.setOnClickListener(view -> {
            Intent newIntent = new Intent(this, MainActivity.class);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(newIntent);
            finish();
        });

        linearSearchView.setOnClickListener(view -> {
            Intent newIntent = new Intent(this, SearchActivity.class);
            // The id is taken again from the launching intent (0 if absent), not from mBin.
            newIntent.putExtra("binId", intent.getLongExtra("binId", 0));
            startActivity(newIntent);
        });
    }

}
