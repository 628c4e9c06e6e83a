package com.weltevel.binovation.activities.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.BinovationActivity;

/**
 * A More item's screen: the custom bar with back, home and the screen's title over one hosted
 * fragment.
 */
abstract class MoreScreenActivity extends BinovationActivity {

    protected abstract Fragment createFragment();

    /** The bar's title, also the name sent to analytics. */
    protected abstract String screenName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_screen);

        // The layout brings its own bar, so the platform one is hidden.
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        customActionBar();

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, createFragment())
                    .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendAnalyticsView(screenName());
    }

    public void customActionBar() {
        ImageView backButton = findViewById(R.id.backButton);
        ImageView homeButton = findViewById(R.id.homeButton);
        findViewById(R.id.bin_logo).setVisibility(View.GONE);
        findViewById(R.id.linearSearchView).setVisibility(View.GONE);

        // Back and home both just go back one screen.
        backButton.setOnClickListener(view -> onBackPressed());
        homeButton.setOnClickListener(view -> onBackPressed());
        homeButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        findViewById(R.id.customActionbar).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title)).setText(screenName());
    }
}
