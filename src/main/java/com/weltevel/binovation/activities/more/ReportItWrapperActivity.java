package com.weltevel.binovation.activities.more;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.weltevel.binovation.R;
import com.weltevel.binovation.fragments.report.ReportItFragment;

/**
 * The More item "Report It": hosts ReportItFragment, which finds its buttons through this activity.
 */
public class ReportItWrapperActivity extends MoreScreenActivity {

    @Override
    protected Fragment createFragment() {
        return ReportItFragment.newInstance();
    }

    @Override
    protected String screenName() {
        return getString(R.string.title_report_it);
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
}
