/*
 * Shows one stored notice on its own screen. onCreate takes the notice id from the launching
 * intent or, after recreation, from the saved state, then loads the Notice through ContentProvider
 * and shows its label and its HTML text in a WebView. onSaveInstanceState writes the same
 * "noticeID" key back, so a recreated screen reloads the same notice. customActionBar runs after
 * setContentView because it looks up header views in the inflated layout.
 */
package com.weltevel.binovation.activities.notices;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.BinovationActivity;
import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.data.Notice;

public class NoticeActivity extends BinovationActivity {
    /**
     * Zero means no notice was supplied, and onCreate closes the screen in that case.
     */
    private Long mNoticeId = 0L;
    private TextView title;
    private ImageView backButton;
    private ImageView homeButton;
    private LinearLayout linearSearchView;
    private LinearLayout customActionbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        customActionBar();
        // Bundles
        Intent i = getIntent();
        if (i != null && i.getExtras() != null)
            mNoticeId = i.getExtras().getLong("noticeID", 0);

        // The saved id wins over the intent extra because this assignment runs second.
        if (savedInstanceState != null)
            mNoticeId = savedInstanceState.getLong("noticeID", 0);

        if (mNoticeId == 0) {
            this.finish();
            return;
        }

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("Notice");

        /*
         * Setup Views.
         */

        // Load Notice.
        Notice notice = ContentProvider.getReadableCompartment()
                .get(Notice.class, mNoticeId);
        // A notice no longer stored has nothing to show.
        if (notice == null) {
            this.finish();
            return;
        }

        // This is the same R.id.title view that customActionBar filled with the recycling-centre
        // string, so the notice label replaces that text.
        TextView label = (TextView) this.findViewById(R.id.title);
        label.setText(notice.Label);

        WebView content = (WebView) this.findViewById(R.id.description);
        content.setBackgroundColor(Color.argb(255, 255, 255, 255));

        // Wrap the notice text in an HTML page using the bundled stylesheet
        String noticeText = notice.Text;
        // The stylesheet link is an absolute asset URL, so it loads whatever base URL is used;
        // relative links inside the notice text resolve against R.string.image_url.
        noticeText = "<html><head><link href=\"file:///android_asset/story.css\" type=\"text/css\" rel=\"stylesheet\" /></head><body>"
                + noticeText + "</body></html>";
        content.loadDataWithBaseURL(getString(R.string.image_url), noticeText,
                "text/html", "utf-8", null);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("noticeID", mNoticeId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Back and home both close this screen through onBackPressed, and the logo and search bar are
     * hidden.
     */
    public void customActionBar() {
        backButton = findViewById(R.id.backButton);
        homeButton = findViewById(R.id.homeButton);
        title = findViewById(R.id.title);
        ImageView imageView = findViewById(R.id.bin_logo);
        linearSearchView = findViewById(R.id.linearSearchView);
        customActionbar = findViewById(R.id.customActionbar);
        imageView.setVisibility(View.GONE);

        backButton.setOnClickListener(view -> {
            onBackPressed();

        });
        homeButton.setOnClickListener(view -> {
            onBackPressed();

        });
        customActionbar.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        homeButton.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.recycling_center));
        linearSearchView.setVisibility(View.GONE);

    }
}
