/*
 * Lists stories from the Tip table under loader id 632 and opens TipItem for a tapped row. On a
 * swipe refresh it asks a hosting BinovationActivity to update tips.
 */
package com.weltevel.binovation.fragments.stories;

import androidx.fragment.app.FragmentActivity;

import com.weltevel.binovation.activities.BinovationActivity;
import com.weltevel.binovation.activities.stories.TipItem;

public class TipList extends StoryList {

    public TipList() {
        // Replaces the base class's log tag before any view is created.
        TAG = "Tips List";
    }

    @Override
    protected String getTableName() {
        return "Tip";
    }

    @Override
    protected int getLoaderId() {
        return 632;
    }

    @Override
    protected Class<?> getStoryActivityClass() {
        return TipItem.class;
    }
    @Override
    public void onRefresh() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BinovationActivity) {
            ((BinovationActivity)activity).updateTipsData();
        }
        swipeLayout.setRefreshing(false);
    }
}
