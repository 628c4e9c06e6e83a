/*
 * Shows one stored recycling centre, looked up by the ID from the launching intent or the saved
 * state, and finishes at once when no centre is found. onCreate sets the layout and the custom
 * bar, resolves the ID, reads the row, then fills the views; empty fields are hidden rather than
 * left blank. onResume reports the screen to analytics under the centre's name, and
 * onSaveInstanceState keeps the ID so a recreated screen reads the same row.
 */
package com.weltevel.binovation.activities.extras;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.BinovationActivity;
import com.weltevel.binovation.data.ContentProvider;

/**
 * Shows one stored recycling centre, chosen by the "RecyclingCentreID" extra: its name,
 * description, opening hours, address, postcode and telephone.
 */
public class RecyclingCentre extends BinovationActivity {
    /**
     * Stays 0 when neither the extras nor the saved state carry an ID, which makes onCreate skip
     * the lookup.
     */
    private long mRecyclingCentreId;
    private com.weltevel.binovation.data.RecyclingCentre mCentre;
    private TextView title;
    private ImageView backButton;
    private ImageView homeButton;
    private LinearLayout linearSearchView;
    private LinearLayout customActionbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycling_centre);

        // The layout brings its own bar, so the platform one is hidden.
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        customActionBar();

        Intent i = getIntent();
        if (i != null && i.getExtras() != null)
            mRecyclingCentreId = i.getExtras().getLong("RecyclingCentreID", 0);

        // Read after the extras, so after recreation the saved value wins over the intent's.
        if (savedInstanceState != null)
            mRecyclingCentreId = savedInstanceState.getLong("RecyclingCentreID", 0);

        // IDs of 0 or below never reach the database, leaving mCentre null.
        if (mRecyclingCentreId > 0)
            mCentre = ContentProvider.getReadableCompartment()
                    .get(com.weltevel.binovation.data.RecyclingCentre.class, mRecyclingCentreId);

        // Returning before any view is filled keeps a missing centre from reaching the text
        // setters below.
        if (mCentre == null) {
            finish();
            return;
        }

        ((TextView) findViewById(R.id.centreName)).setText(mCentre.CentreName);
        showText(R.id.description, mCentre.Description);
        showText(R.id.openingHours, mCentre.OpeningHours);

        // The address lines that are set, one per line.
        StringBuilder address = new StringBuilder();
        // Example: Address1 "1 Mill Lane", Address2 empty, Town "Northfield", County null gives "1
        // Mill Lane\nNorthfield".
        for (String line : new String[] { mCentre.Address1, mCentre.Address2, mCentre.Town, mCentre.County }) {
            if (!TextUtils.isEmpty(line)) {
                // The newline goes only between two kept lines, so the text never starts or ends
                // with a blank line.
                if (address.length() > 0)
                    address.append("\n");
                address.append(line);
            }
        }
        showText(R.id.address, address.toString());
        showText(R.id.postcode, mCentre.Postcode);
        showText(R.id.telephone, mCentre.Telephone);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mCentre is null only when onCreate found no centre and finished the activity.
        if (mCentre != null)
            sendAnalyticsView("Recycling Centre: " + mCentre.CentreName);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written under the same key the extra uses, so onCreate reads both sources the same way.
        outState.putLong("RecyclingCentreID", mRecyclingCentreId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets the text, or hides the view when there is none.
     */
    private void showText(int viewId, String text) {
        TextView view = (TextView) findViewById(viewId);
        // TextUtils.isEmpty is true for null and for "", and GONE also frees the view's space in
        // the layout.
        if (TextUtils.isEmpty(text))
            view.setVisibility(View.GONE);
        else
            view.setText(text);
    }

    /**
     * Must run after setContentView, since every view it looks up comes from that layout.
     */
    public void customActionBar() {
        backButton = findViewById(R.id.backButton);
        homeButton = findViewById(R.id.homeButton);
        title = findViewById(R.id.title);
        ImageView imageView = findViewById(R.id.bin_logo);
        linearSearchView = findViewById(R.id.linearSearchView);
        customActionbar = findViewById(R.id.customActionbar);
        // The logo is hidden so the title text takes its place.
        imageView.setVisibility(View.GONE);

        // Back and home both just go back one screen.
        backButton.setOnClickListener(view -> onBackPressed());
        homeButton.setOnClickListener(view -> onBackPressed());
        customActionbar.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        homeButton.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.recycling_center));
        linearSearchView.setVisibility(View.GONE);
    }
}
