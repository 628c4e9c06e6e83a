package com.weltevel.binovation.activities.more;

import androidx.fragment.app.Fragment;

import com.weltevel.binovation.R;
import com.weltevel.binovation.fragments.stories.TipList;

/**
 * The More item "Tips": hosts the tips list under a custom action bar.
 */
public class TipActivity extends MoreScreenActivity {

    @Override
    protected Fragment createFragment() {
        return new TipList();
    }

    @Override
    protected String screenName() {
        return getString(R.string.title_tips);
    }
}
