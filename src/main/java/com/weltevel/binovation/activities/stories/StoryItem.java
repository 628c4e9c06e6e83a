/*
 * Base screen that displays one stored story whose type a subclass picks through getStoryClass.
 * onCreate sets up a custom action bar and a Picasso instance with its own downloader. Only when
 * the intent carries a positive StoryID does it load the record, show its title, render its HTML
 * text in a WebView and wire links and the video button. It then loads the lead image scaled to
 * the screen width. The image transformation reads mImageTargetWidth and mStoryId, so both are set
 * before picasso.load, and the Picasso instance built in onCreate is shut down in onDestroy.
 */
package com.weltevel.binovation.activities.stories;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.BinovationActivity;
import com.weltevel.binovation.activities.extras.InternalWebview;
import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.data.Story;
import com.weltevel.binovation.utils.Util;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public abstract class StoryItem extends BinovationActivity {
	private ImageView backButton;
	private ImageView homeButton;
	private LinearLayout customActionbar;
	private LinearLayout linearSearchView;
	private TextView title;

	protected abstract Class<? extends Story> getStoryClass();

	private Story story;
	private long mStoryId;
	String webUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_story_item);

		// Base URL for the WebView content, built from the url string resource.
		webUrl = "https://:@" + getString(R.string.url);

		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		// Runs before the story is loaded, so the story title later replaces the title this sets
		// on the same view.
		customActionBar();

		// Must come before picasso.load below and before onDestroy calls shutdown.
		loadPicassoImage();

		Intent intent = getIntent();
		if (intent != null) {
			mStoryId = intent.getLongExtra("StoryID", 0);

			// The default of 0 means no story, leaving only the action bar shown and story null
			// for onResume.
			if (mStoryId > 0) {
				story = ContentProvider.getReadableCompartment().get(getStoryClass(), mStoryId);
				TextView titleTextView = (TextView) findViewById(R.id.title);
				titleTextView.setText(story.Title);
				getCouncil(story.CouncilID);

				WebView descriptionTextView = (WebView) findViewById(R.id.description);

				descriptionTextView.getSettings().setJavaScriptEnabled(true);

				// Older versions get a fully transparent background; newer ones get black with
				// alpha 1 out of 255.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					descriptionTextView.setBackgroundColor(Color.TRANSPARENT);
				} else {
					descriptionTextView.setBackgroundColor(Color
							.argb(1, 0, 0, 0));
				}

				String text = story.Text;
				

				// The story text is wrapped in a page that links the story.css asset and is loaded
				// against webUrl.
				descriptionTextView.loadDataWithBaseURL(webUrl,
						"<html>"
								+ "<head>"
								+ "<link href=\"file:///android_asset/story.css\" type=\"text/css\" rel=\"stylesheet\" />"
								+ "</head>" + "<body>" + text + "</body></html>", "text/html", "utf-8", null);
				
				// PDF links are downloaded, other links open in the internal web view
				descriptionTextView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						final String extension = MimeTypeMap.getFileExtensionFromUrl(url);
						// getFileExtensionFromUrl returns an empty string when there is no
						// extension, so such links open the internal web view; for ".../guide.pdf"
						// the extension is "pdf" and the file name "guide.pdf". Returning true
						// stops the WebView from loading the link itself.
						if(extension.equalsIgnoreCase("pdf")){
							String fileName = url.substring(url.lastIndexOf('/') + 1);
							new Util(getApplicationContext()).executeDownload(url, fileName);
						 }else{
							 Intent i = new Intent(StoryItem.this, InternalWebview.class);
							i.putExtra("UrlToLoad", url);
							i.putExtra("title", "Web");
							StoryItem.this.startActivity(i);
						 }
						
					return true;
					}
				});


				String imageUrl;
				// A video thumbnail is preferred over the lead image, which is prefixed with the
				// image_url resource; equals is called on these fields directly, so they are
				// expected to be non-null.
				if (!story.VideoImageUrl.equals(""))
					imageUrl = story.VideoImageUrl;
				else
					imageUrl = getString(R.string.image_url) + story.LeadImage;
				
				ImageView playButton = (ImageView) findViewById(R.id.videoPlay);
				
				if (story.VideoUrl.equals("")){
					playButton.setVisibility(View.GONE);
				} else {
					playButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent;
							// Any URL containing "vimeo" opens the Vimeo screen; every other video
							// URL goes to the YouTube screen.
							if (story.VideoUrl.contains("vimeo")){
								sendAnalyticsView("Video View: (Vimeo) "+story.Title);
								intent = new Intent(
										getApplicationContext(),
										StoryVimeoVideo.class);
							} else {
								sendAnalyticsView("Video View: (YouTube) "+story.Title);
								intent = new Intent(
										getApplicationContext(),
										YoutubePlayerView.class);
							}
							
							// The video screens shown here read only videoUrl.
							intent.putExtra("videoUrl", story.VideoUrl);
							intent.putExtra("storyId", mStoryId);
							intent.putExtra("storyClassName",
									getStoryClass().getSimpleName());
							startActivity(intent);
							
						}
					});
				}

				
				ImageView storyImage = (ImageView) findViewById(R.id.image);
				storyImage.setContentDescription("Image for "+story.Title);
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				// Set before load, because the transformation scales to this width.
				mImageTargetWidth = displaymetrics.widthPixels;
				picasso.load(imageUrl)
						.placeholder(R.drawable.image_faded_logo_grey)
						.transform(mNewsImageTransformation).into(storyImage);
			}
		}

	}

	Picasso picasso;
	
	private void loadPicassoImage() {
		picasso = new Picasso.Builder(this)
			.downloader(new OkHttp3Downloader(imageAuthenticator()))
			.build();
		

	}

	private int mImageTargetWidth;

	/**
	 * Scales to the screen width while keeping the aspect ratio: an 800x600 source on a
	 * 1080-pixel-wide screen gives ratio 0.75 and a 1080x810 result. The source is recycled only
	 * when a new bitmap was created.
	 */
	Transformation mNewsImageTransformation = new Transformation() {

		@Override
		public Bitmap transform(Bitmap source) {
			float ratio = (source.getHeight() / (float) source.getWidth());
			int targetHeight = (int) (mImageTargetWidth * ratio);
			Bitmap result = Bitmap.createScaledBitmap(source, mImageTargetWidth,
					targetHeight, false);
			if (result != source) {
				// Same bitmap is returned if sizes are the same
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			// The key combines the story class and id so cached results differ per story; it is
			// null when no story id was given.
			if (mStoryId > 0) {
				return getStoryClass().getSimpleName() + "_story_image"
						+ mStoryId;
			}
			return null;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		String title = "";
		if (story != null) {
			title = story.Title;
		}
		// Logs a view with an empty title when no story was loaded.
		sendAnalyticsView("Feed Items: " + title);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		picasso.shutdown();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Both the back and home buttons call onBackPressed, and home is hidden; the shared title view
	 * starts with the tips title.
	 */
	public void customActionBar() {
		backButton = (ImageView) findViewById(R.id.backButton);
		homeButton = (ImageView) findViewById(R.id.homeButton);
		title = (TextView) findViewById(R.id.title);
		linearSearchView = (LinearLayout) findViewById(R.id.linearSearchView);
		customActionbar = (LinearLayout) findViewById(R.id.customActionbar);
		ImageView logo = (ImageView) findViewById(R.id.bin_logo);
		logo.setVisibility(View.GONE);
		backButton.setOnClickListener(view -> {

				onBackPressed();

		});

		homeButton.setOnClickListener(view -> {
			onBackPressed();
		});

		customActionbar.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		homeButton.setVisibility(View.GONE);
		title.setText(getString(R.string.title_tips));

		linearSearchView.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are inflated.
		return true;
	}

}
