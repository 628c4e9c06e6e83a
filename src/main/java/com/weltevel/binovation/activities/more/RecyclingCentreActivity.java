package com.weltevel.binovation.activities.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.BinovationActivity;
import com.weltevel.binovation.fragments.extras.MainExtras;

/**
 * The More item "Recycling Locations": hosts MainExtras, the council's order-bin entry and its recycling centres.
 */
public class RecyclingCentreActivity extends BinovationActivity {
    private TextView title;
    private ImageView backButton;
    private ImageView homeButton;
    private LinearLayout linearSearchView;
    private LinearLayout customActionbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycling_locations);

        // The layout brings its own bar, so the platform one is hidden.
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        customActionBar();

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new MainExtras())
                    .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendAnalyticsView("Recycling Locations");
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
        title.setText("Recycling Locations");
        linearSearchView.setVisibility(View.GONE);
    }
}
