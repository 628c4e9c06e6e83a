/*
 * Shows one priority article fetched from the server. onCreate hides the stock action bar, sets up
 * a custom one, builds an authenticated Picasso and reads the "order" extra, then
 * getPriorityArticle sends the council id and that order to the API. On a successful reply,
 * setArticleData fills the title, renders the article HTML in a WebView, wires the video button
 * and loads the lead image. That image goes through a transformation that scales it to the screen
 * width. Links tapped in the article either start a PDF download or open an in-app web view, and
 * onDestroy cancels the pending request and shuts Picasso down.
 */
package com.weltevel.binovation.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.extras.InternalWebview;
import com.weltevel.binovation.activities.stories.StoryVimeoVideo;
import com.weltevel.binovation.activities.stories.YoutubePlayerView;
import com.weltevel.binovation.games.helpers.ApiClient;
import com.weltevel.binovation.games.helpers.ApiInterface;
import com.weltevel.binovation.model.PriorityArticleModel;
import com.weltevel.binovation.utils.Util;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PriorityArticle extends BinovationActivity {

    public static final String TAG = "Tag PriorityArticle";

    /**
     * Base URL handed to the WebView in setArticleData, built in onCreate from the url string
     * resource.
     */
    String webUrl = "";
    /**
     * Value of the "order" intent extra, sent to the API as-is; it stays null when the extra is
     * absent.
     */
    String order;

    /**
     * Built in onCreate with a downloader wrapping imageAuthenticator(), used for the lead image
     * and shut down in onDestroy.
     */
    Picasso picasso;
    /**
     * Kept so onDestroy can cancel the request started by getPriorityArticle.
     */
    private Call<PriorityArticleModel> mArticleCall;

    private LinearLayout customActionbar;
    private ImageView backButton, homeButton;
    private TextView title;
    private LinearLayout linearSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_story_item);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Must run after setContentView, because it looks up its views in this layout.
        customActionBar();

        webUrl = "https://:@" + getString(R.string.url);

        picasso = new Picasso.Builder(PriorityArticle.this)
                .downloader(new OkHttp3Downloader(imageAuthenticator()))
                .build();


        final Intent intent = getIntent();
        if(intent != null && intent.getExtras() != null){
            order = intent.getExtras().getString("order");
        }

        // The request is asynchronous; the views stay unfilled until onResponse calls
        // setArticleData.
        getPriorityArticle();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An answer that comes after this is dropped, so it never reaches the shut-down Picasso.
        mArticleCall.cancel();
        picasso.shutdown();
    }

    /**
     * Get the priority article
     *
     * This method will call the api and show the article from the response
     */
    public void getPriorityArticle() {
        ApiInterface apiService =
                ApiClient.INSTANCE.client().create(ApiInterface.class);

        SharedPreferences sharedPref = getSharedPreferences("com.weltevel.binovation.PREFERENCES", MODE_PRIVATE);

        HashMap<String, String> parms = new HashMap<>();
        // A council id that was never saved is sent as "0".
        parms.put("CouncilID", String.valueOf(sharedPref.getLong("CouncilID", 0)));
        parms.put("order", order);

        Call<PriorityArticleModel> call = apiService.getPriorityArticle(parms);
        mArticleCall = call;
        // On Android, Retrofit delivers these callbacks on the main thread, so onResponse may
        // update views directly.
        call.enqueue(new Callback<PriorityArticleModel>() {
            @Override
            public void onResponse(Call<PriorityArticleModel> call, Response<PriorityArticleModel> response) {
                // Three outcomes: HTTP success with status true renders the article, HTTP success
                // with status false toasts the server's message, and an HTTP error toasts the
                // response's status message.
                if(response.isSuccessful()){
                    PriorityArticleModel article = response.body();
                    if(article.getStatus()){
                        setArticleData(article);
                    }else{
                        Toast.makeText(PriorityArticle.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // An unsuccessful response has no body
                    Toast.makeText(PriorityArticle.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PriorityArticleModel> call, Throwable t) {
                // Network or parsing failures are only logged, so the user sees no message and the
                // screen stays unfilled.
                t.printStackTrace();
            }
        });
    }

    public void customActionBar() {

        backButton = findViewById(R.id.backButton);
        homeButton = findViewById(R.id.homeButton);
        ImageView binovationLogo = findViewById(R.id.bin_logo);
        title = findViewById(R.id.title);
        linearSearchView = findViewById(R.id.linearSearchView);
        customActionbar = findViewById(R.id.customActionbar);

        binovationLogo.setVisibility(View.GONE);

        // Both buttons go back; the home button is hidden below in any case.
        backButton.setOnClickListener(v -> onBackPressed());
        homeButton.setOnClickListener(v -> onBackPressed());

        customActionbar.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        homeButton.setVisibility(View.GONE);
        linearSearchView.setVisibility(View.GONE);

    }

    /**
     * Fills the screen from the response data; it is called only from onResponse after the status
     * check has passed.
     */
    public void setArticleData(PriorityArticleModel article){
        title.setText(article.getData().getTitle());

        TextView title = findViewById(R.id.title);
        title.setText(article.getData().getTitle());

        WebView webView = findViewById(R.id.description);
        // JavaScript is enabled so that scripts in the article body run.
        webView.getSettings().setJavaScriptEnabled(true);
        // clear background
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            webView.setBackgroundColor(Color.TRANSPARENT);
        } else webView.setBackgroundColor(Color.argb(1, 0, 0, 0));

        // The server text goes into the body unchanged and is styled by the story.css file from
        // the app's assets.
        String articleText = article.getData().getText();
        // Relative links in the article resolve against the site URL
        webView.loadDataWithBaseURL(webUrl, "<html>" +
                "<head>" +
                "<link href=\"file:///android_asset/story.css\" type=\"text/css\" rel=\"stylesheet\" />" +
                "</head>" +
                "<body>" + articleText + "</body>" +
                "</html>", "text/html", "utf-8", null);

        // Returning true for every link keeps this WebView on the article; each link instead
        // becomes a download or a new InternalWebview screen.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // getFileExtensionFromUrl gives an empty string when the URL has no extension, so
                // such links take the web view branch.
                String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                if (extension.equalsIgnoreCase("pdf")) {

                    //This is the filename which will be in storage after download.
                    String file_name = url.substring(url.lastIndexOf('/') + 1);

                    // For a link ending in /files/Guide.PDF, the case-insensitive check passes and
                    // the file is saved as Guide.PDF.
                    Util mUtils = new Util(getApplicationContext());
                    mUtils.executeDownload(url, file_name);
                } else {
                    Intent openDoc = new Intent(PriorityArticle.this, InternalWebview.class);
                    openDoc.putExtra("UrlToLoad", url);
                    openDoc.putExtra("title", "Web");
                    startActivity(openDoc);
                }
                return true;
            }
        });

        // The video thumbnail is used when present; otherwise the lead image name is appended to
        // the image_url resource, so an empty thumbnail with lead image "bin.jpg" gives image_url
        // + "bin.jpg".
        final String imageUrl = article.getData().getVideoImageUrl().equals("") ?
                getString(R.string.image_url) + article.getData().getLeadImage() :
                article.getData().getVideoImageUrl();

        ImageView playButton = findViewById(R.id.videoPlay);

        // An empty video URL hides the play button. Otherwise, any URL containing "vimeo" opens
        // the Vimeo player and every other URL opens the YouTube player; each is logged with
        // sendAnalyticsView and receives the URL in the "videoUrl" extra.
        if (article.getData().getVideoUrl().equals("")) {
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setOnClickListener(v -> {
                Intent play;
                if (article.getData().getVideoUrl().contains("vimeo")) {
                    sendAnalyticsView("Video View: (Vimeo) " + article.getData().getTitle());

                    play = new Intent(getApplicationContext(), StoryVimeoVideo.class);
                } else {
                    sendAnalyticsView("Video View: (YouTube) " + article.getData().getTitle());

                    play = new Intent(getApplicationContext(), YoutubePlayerView.class);
                }
                play.putExtra("videoUrl", article.getData().getVideoUrl());
                startActivity(play);
            });
        }

        ImageView imageContainer = findViewById(R.id.image);

        imageContainer.setContentDescription("Image for " + article.getData().getTitle());

        // Get screen dimensions
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Must be set before picasso.load, because mNewsImageTransformation reads it when it
        // scales the bitmap.
        mImageTargetWidth = metrics.widthPixels;

        picasso.load(imageUrl)
                .placeholder(R.drawable.image_faded_logo_grey)
                .transform(mNewsImageTransformation)
                .into(imageContainer);
    }

    /**
     * Screen width in pixels, written by setArticleData and read by the transformation; it is 0
     * until then.
     */
    private int mImageTargetWidth;

    /**
     * Scales the downloaded image to the screen width while keeping its proportions. For example,
     * an 800x600 image on a 1080-pixel-wide screen gives a ratio of 0.75 and a 1080x810 result,
     * with the height truncated by the int cast.
     */
    Transformation mNewsImageTransformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            float aspectRatio = (float) source.getHeight() / (float) source.getWidth();
            float targetHeight = mImageTargetWidth * aspectRatio;
            Bitmap result = Bitmap.createScaledBitmap(source, mImageTargetWidth, (int) targetHeight, false);
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // Picasso uses this string in its cache key, so the transformed image is cached under
            // the same suffix whatever width was used.
            return "_article_image1";
        }
    };
}
