package com.weltevel.binovation.activities.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.BinovationActivity;
import com.weltevel.binovation.fragments.report.ReportItFragment;

/**
 * The More item "Report It": hosts ReportItFragment, which finds its buttons through this activity.
 */
public class ReportItWrapperActivity extends BinovationActivity {
    private TextView title;
    private ImageView backButton;
    private ImageView homeButton;
    private LinearLayout linearSearchView;
    private LinearLayout customActionbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_it_wrapper);

        // The layout brings its own bar, so the platform one is hidden.
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        customActionBar();

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, ReportItFragment.newInstance())
                    .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendAnalyticsView("Report It");
    }

    /**
     * Passes every result on to the hosted fragment, which tells its own requests apart by code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    public void customActionBar() {
        backButton = findViewById(R.id.backButton);
        homeButton = findViewById(R.id.homeButton);
        title = findViewById(R.id.title);
        ImageView imageView = findViewById(R.id.bin_logo);
        linearSearchView = findViewById(R.id.linearSearchView);
        customActionbar = findViewById(R.id.customActionbar);
        imageView.setVisibility(View.GONE);

        // Back and home both just go back one screen.
        backButton.setOnClickListener(view -> onBackPressed());
        homeButton.setOnClickListener(view -> onBackPressed());
        homeButton.setVisibility(View.VISIBLE);
        customActionbar.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.title_report_it));
        linearSearchView.setVisibility(View.GONE);
    }
}
