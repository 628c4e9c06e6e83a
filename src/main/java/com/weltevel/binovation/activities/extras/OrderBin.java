/*
 * Opens the council's online bin-order page in a WebView with zoom controls, wide viewport,
 * JavaScript and saved form data turned on and file access turned off, and myWebViewClient keeps
 * each link inside the view. The done label starts MainActivity without finishing this screen, so
 * OrderBin stays on the back stack beneath it.
 */
package com.weltevel.binovation.activities.extras;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.BinovationActivity;
import com.weltevel.binovation.activities.MainActivity;

public class OrderBin extends BinovationActivity {
    private static final String TAG = "OrderBin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_bin);

        WebView myWebView = (WebView) findViewById(R.id.order_bin_webview);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        // The client is set before loadUrl, so it applies to the first page and to every link
        // followed afterwards.
        myWebView.setWebViewClient(new myWebViewClient());

        webSettings.setLoadWithOverviewMode(false);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);

        myWebView.loadUrl(getCouncil().OnlineBinOrderUrl);
        final OrderBin activity=this;
        TextView done = (TextView) findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(activity, MainActivity.class);
                startActivity(myIntent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendAnalyticsView("Order Bin");
    }

    /**
     * Loads each requested URL into the same view and returns true to mark it handled, so no
     * external browser is launched.
     */
    public class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
