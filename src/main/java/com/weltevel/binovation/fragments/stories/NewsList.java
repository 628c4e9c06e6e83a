/*
 * Lists stories from the News table under loader id 532 and opens NewsItem for a tapped row. It
 * asks a hosting MainActivity to update news data both when the page becomes visible and on a
 * swipe refresh.
 */
package com.weltevel.binovation.fragments.stories;

import androidx.fragment.app.FragmentActivity;

import com.weltevel.binovation.activities.MainActivity;
import com.weltevel.binovation.activities.stories.NewsItem;

public class NewsList extends StoryList {
    public final static String TAG = "NewsList";

    @Override
    protected String getTableName() {
        return "News";
    }

    @Override
    protected int getLoaderId() {
        return 532;
    }

    @Override
    protected Class<?> getStoryActivityClass() {
        return NewsItem.class;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible calls the update with false, while a swipe refresh passes true. A host
        // that is not a MainActivity gets no call.
        if (isVisibleToUser) {
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof MainActivity) {
                ((MainActivity)activity).updateNewsData(false);
            }
        }
    }

    @Override
    public void onRefresh() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity)activity).updateNewsData(true);
        }
        // The spinner is turned off as soon as the update call returns.
        swipeLayout.setRefreshing(false);
    }
}
