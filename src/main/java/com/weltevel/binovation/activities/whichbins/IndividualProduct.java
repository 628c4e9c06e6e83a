/*
 * Shows one product, chosen by the productId extra: its name, its instructions, an HTML
 * educational text, a picture scaled to the screen width, and one row per bin the product belongs
 * to. The product is read directly from the readable compartment, and the field is assigned before
 * customActionBar, because that method and onResume read it. The bins come from a provider query
 * filtered by product id and current residency type and ordered by sort order, then name. Each bin
 * becomes an inflated row, and a "Recycling Centre" row becomes a link into MainActivity. Link
 * taps in the HTML open InternalWebview instead of navigating in place.
 */
package com.weltevel.binovation.activities.whichbins;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.GenericSearchActivity;
import com.weltevel.binovation.activities.MainActivity;
import com.weltevel.binovation.activities.extras.InternalWebview;
import com.weltevel.binovation.data.Bin;
import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.data.Product;
import com.weltevel.binovation.helpers.ResidencyTypeHelper;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.Iterator;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.ProviderCompartment;
import nl.qbusict.cupboard.QueryResultIterable;

public class IndividualProduct extends GenericSearchActivity implements LoaderManager.LoaderCallbacks<Cursor>{
    private LinearLayout linearSearchView;
    private LinearLayout customActionbar;
    private ImageView backButton;
    private ImageView homeButton;
    private TextView title;
    private Product product;

	/**
	 * Set from the intent in onCreate. The image transformation's cache key also reads it.
	 */
	private long mProductId;
	/**
	 * Screen width in pixels. The image transformation reads it when it scales the picture.
	 */
	private int mImageTargetWidth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_which_bins_individual_product);
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		
		// This local shadows the field. The field is assigned just below so that the other methods
		// can read the same product.
		Product product;
		Intent intent = getIntent();
		// With no intent, none of the views are filled.
		if (intent != null) {
			mProductId = intent.getLongExtra("productId", 0);
			product = ContentProvider.getReadableCompartment().get(Product.class, mProductId);
			this.product = product;

			customActionBar();
			loadPicassoImage();

			((TextView) findViewById(R.id.name)).setText(product.ProductName);
			// An empty instruction string hides the whole warning block instead of showing empty
			// text.
			if (product.Instructions.equals("")) {
				((LinearLayout) findViewById(R.id.warningView)).setVisibility(View.GONE);
			} else {
				((TextView) findViewById(R.id.instructions)).setText(product.Instructions);
			}
			WebView tv = (WebView) findViewById(R.id.product_text);
			// Before Jelly Bean the background is fully transparent. From Jelly Bean on it is
			// black with alpha 1 of 255.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                tv.setBackgroundColor(Color.TRANSPARENT);
            } else {
                tv.setBackgroundColor(Color.argb(1, 0, 0, 0));
            }
			// The educational comment goes straight into the body, styled by story.css from the
			// app's assets.
			String storyHtml = "<html><head><link href=\"file:///android_asset/story.css\" type=\"text/css\" rel=\"stylesheet\" /></head>" +
                    "<body>"+product.EducationalComment+"</body></html>";
			// Relative links and images in the comment resolve against the image_url string.
			tv.loadDataWithBaseURL(getString(R.string.image_url), storyHtml, "text/html", "utf-8", null);
			// Every link navigation is caught here. Returning true stops the WebView from loading
			// the URL, which instead opens in InternalWebview with the title "Web".
			tv.setWebViewClient(new WebViewClient() {
			    @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    	Intent openWebView = new Intent(IndividualProduct.this, InternalWebview.class);
			        openWebView.putExtra("UrlToLoad", url);
			        openWebView.putExtra("title", "Web");
			        startActivity(openWebView);
                    return true;
			    }
			});
			ImageView iv = ((ImageView) findViewById(R.id.image));
			iv.setContentDescription("Image for"+product.ProductName);
			// obtain real target width for image resizing
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The transformation reads this width later, so it must be set before the load below.
			mImageTargetWidth = dm.widthPixels;

			String productImageUrl = getString(R.string.image_url) + product.ProductImage;

			picasso.load(productImageUrl)
					.placeholder(R.drawable.image_faded_logo_grey)
					.transform(mProductImageTransformation)
					.into(iv);

			LinearLayout productsView = (LinearLayout ) findViewById(R.id.productBins);
			// query the bins for this product, ordered
			Uri uri = ContentProvider.getUriForTable("BinsInProduct");
			// The selection string is null. The product id and the current residency type go in as
			// selection arguments, for the BinsInProduct URI's provider to apply.
			ProviderCompartment.QueryBuilder<Bin> productQuery = CupboardFactory.cupboard()
                    .withContext(this)
                    .query(uri, Bin.class)
                    .withSelection(null, String.valueOf(mProductId), ResidencyTypeHelper.getCurrentSelectedResidencyType(this))
					.orderBy("SortOrder, Bin.Name");

			// The result wraps a cursor, which is closed after all rows have been added.
			QueryResultIterable<Bin> productResults = productQuery.query();
			Iterator<Bin> productIterator = productResults.iterator();
			while (productIterator.hasNext()) {
				Bin bin = productIterator.next();
				LinearLayout binView = getProductBin(bin);
				productsView.addView(binView);
			}
			productResults.close();
		}

	}

	private void loadPicassoImage() {
		OkHttp3Downloader downloader = new OkHttp3Downloader(imageAuthenticator());
		picasso = new Picasso.Builder(this).downloader(downloader).build();
	}

	@Override
	protected void onResume() {
		super.onResume();
		String title = product != null ? product.ProductName : "";
		sendAnalyticsView("Product: " + title);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		picasso.shutdown();
	}

	Picasso picasso;
	// image transformation
	Transformation mProductImageTransformation = new Transformation() {
		@Override
		public Bitmap transform(Bitmap source) {
			// The aspect ratio is kept. For example, a 400-wide, 300-high source on a
			// 1080-pixel-wide screen gives a factor of 0.75 and a target height of 810.
			float factor = (float)source.getHeight() / (float)source.getWidth();
			int targetHeight = (int) (mImageTargetWidth * factor);
			Bitmap result = Bitmap.createScaledBitmap(source, mImageTargetWidth, targetHeight, false);
			// A scaled copy replaces the source, so the source is recycled. When the sizes already
			// match, createScaledBitmap returns the same bitmap, which must not be recycled.
			if (result != source) {
				// Same bitmap is returned if sizes are the same
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			// The cache key is tied to the product id, so each product's scaled picture is cached
			// separately.
			if(mProductId > 0) {
				return "Product_product_image"+mProductId;
			}
			return null;
		}
	};

	private LinearLayout getProductBin(Bin bin) {

		// The row is inflated with no parent. Its layout params are set when addView attaches it.
		LinearLayout binView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.activity_which_bins_individual_product_bins,
				null);
        binView.findViewById(R.id.llInTheBinParent).setContentDescription("in the "+bin.Name);

		TextView binName = (TextView) binView.findViewById(R.id.binName);
		binName.setText(String.valueOf(bin.Name));
		binName.setTextColor(bin.getBinTextColour());
		ImageView binImage = (ImageView) binView.findViewById(R.id.productBinImage);

        // This uses the same order as the category screen: a remote image if a name is set,
        // otherwise the bin's drawable, skipped if no drawable is found.
        if (bin.Image != null && !bin.Image.equals("")) {
            picasso.load(getString(R.string.bin_image_remote_path) + bin.Image).into(binImage);
        } else {
            String drawableName = bin.getBinDrawableName();
            int resID = getResources().getIdentifier(drawableName, "drawable", getPackageName());
            if (resID > 0) {
                picasso.load(resID).into(binImage);
            }
        }
			// recycling centres link to the recycling centre screen
			if (bin.Type.equals("Recycling Centre")) {
				// setPaintFlags replaces all paint flags, leaving only underline set.
				binName.setTextColor(getResources().getColor(R.color.link_blue));
				binName.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
				binView.setClickable(true);
				binView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(IndividualProduct.this, MainActivity.class);
												
						// MainActivity receives position 4 through FragmentStartPosition when the
						// recycling centre row is tapped.
						intent.putExtra("FragmentStartPosition", 4);
						startActivity(intent);
					}
				});
			}
		return binView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The home item closes this screen. Any other item goes to the superclass.
			case android.R.id.home:
				finish();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;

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
		// Unlike the list screens, this screen hides the search view.
		linearSearchView.setVisibility(View.GONE);
		// This needs this.product to be set already.
		title.setText(product.ProductName);

		backButton.setOnClickListener(view -> onBackPressed());

		homeButton.setOnClickListener(view -> {
			Intent newIntent = new Intent(IndividualProduct.this,MainActivity.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(newIntent);
			finish();
		});

	}

}
