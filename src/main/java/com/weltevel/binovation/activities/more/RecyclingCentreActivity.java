package com.weltevel.binovation.activities.more;

import androidx.fragment.app.Fragment;

import com.weltevel.binovation.fragments.extras.MainExtras;

/**
 * The More item "Recycling Locations": hosts MainExtras, the council's order-bin entry and its recycling centres.
 */
public class RecyclingCentreActivity extends MoreScreenActivity {

    @Override
    protected Fragment createFragment() {
        return new MainExtras();
    }

    @Override
    protected String screenName() {
        return "Recycling Locations";
    }
}
