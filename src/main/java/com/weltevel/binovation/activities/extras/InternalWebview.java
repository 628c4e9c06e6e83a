/*
 * Shows a URL passed in the intent's UrlToLoad extra inside an in-app WebView, under a header
 * titled from the optional "title" extra. onCreate loads the URL, with a saved instance state
 * value taking precedence over the intent, or finishes when there is none. It then attaches a
 * chrome client that shows a progress dialog only during the first page load, tracked by
 * mInitialLoadComplete. onSaveInstanceState writes the URL back, so a recreated activity reloads
 * it.
 */
package com.weltevel.binovation.activities.extras;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.BinovationActivity;
import com.weltevel.binovation.activities.MainActivity;

public class InternalWebview extends BinovationActivity {
    private WebView mWebview;
    private String mUrlToLoad;
    /**
     * Set once the first load reaches 100%; later navigations show no progress dialog.
     */
    private boolean mInitialLoadComplete;

    public static final String URL_TO_LOAD_KEY = "UrlToLoad";
    private ImageView backButton, homeButton,councilLogo,binOvationLogo;
    private LinearLayout linearSearchView,customActionbar;
    private TextView title;
    /**
     * Header text from the intent; an empty value shows the logo instead of a title.
     */
    String headerTxt="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_internal_webview);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        councilLogo=(ImageView)findViewById(R.id.councilLogo);
        mWebview = (WebView) findViewById(R.id.webView);
        mWebview.getSettings().setJavaScriptEnabled(true);

        // Below Jelly Bean the background is fully transparent; later versions get black with
        // alpha 1 out of 255, which is almost transparent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mWebview.setBackgroundColor(Color.TRANSPARENT);
        } else {
            mWebview.setBackgroundColor(Color.argb(1, 0, 0, 0));
        }

        Intent i = this.getIntent();

        if (null != i && null != i.getExtras()) {
            Bundle extras = i.getExtras();
            mUrlToLoad = extras.getString(URL_TO_LOAD_KEY);
           headerTxt= extras.getString("title", "");
        }

        // A saved URL overrides the intent's value; since mUrlToLoad never changes after this
        // point, recreation reloads the first URL, not a page the user navigated to since.
        if (null != savedInstanceState) {
            mUrlToLoad = savedInstanceState.getString(URL_TO_LOAD_KEY);
        }

        if (!TextUtils.isEmpty(mUrlToLoad)) {
            mWebview.loadUrl(mUrlToLoad);
        } else {
            // finish does not stop the rest of onCreate, so the header and the clients are still
            // set up.
            finish();
        }
        customActionBar();
        mWebview.setWebChromeClient(new WebChromeClient() {
            private ProgressDialog mProgress;

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The dialog is created lazily on the first progress callback and updated with
                // each percentage; for example, callbacks of 10, 60 and 100 show "Loading 10%",
                // then "Loading 60%", and then it is dismissed and the flag is set.
                if (!mInitialLoadComplete) {
                    if (null == mProgress) {
                        mProgress = new ProgressDialog(InternalWebview.this);
                        mProgress.show();
                    }
                    mProgress.setMessage("Loading " + progress + "%");
                    if (progress == 100) {
                        mProgress.dismiss();
                        mProgress = null;
                        mInitialLoadComplete = true;
                    }
                }
            }
        });

        // this forces the web link to load in the web view instead of launching a new browser
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The chrome client is detached only when the activity is really finishing, so no further
        // progress callbacks reach the dialog logic.
        if (isFinishing()) {
            mWebview.setWebChromeClient(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(URL_TO_LOAD_KEY, mUrlToLoad);
        super.onSaveInstanceState(outState);
    }
    public void customActionBar(){
        backButton=(ImageView)findViewById(R.id.backButton);
        homeButton=(ImageView)findViewById(R.id.homeButton);
        title=(TextView)findViewById(R.id.title);
        linearSearchView=(LinearLayout)findViewById(R.id.linearSearchView);
        customActionbar=(LinearLayout)findViewById(R.id.customActionbar);
        binOvationLogo =(ImageView)findViewById(R.id.bin_logo);

        backButton.setOnClickListener(view->{
            onBackPressed();
        });
        // Home clears the task and starts MainActivity fresh, unlike back, which only leaves this
        // screen.
        homeButton.setOnClickListener(view->{
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
        // An empty header text shows the logo and leaves the title as the layout sets it.
        if(headerTxt.isEmpty()){
            binOvationLogo.setVisibility(View.VISIBLE);
        }else{
            binOvationLogo.setVisibility(View.GONE);
            title.setText(headerTxt);
        }

        customActionbar.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        homeButton.setVisibility(View.VISIBLE);
        linearSearchView.setVisibility(View.GONE);
    }
}
