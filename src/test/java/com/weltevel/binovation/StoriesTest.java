/*
 * Exercises the story screens. It covers the news list filled by the screen's refresh and by
 * pull-to-refresh, a tapped news row opening NewsItem, the tip list opening TipItem, and how a
 * story's web view routes PDF and web links. It also checks that the play button picks a player
 * from the video URL and that a destroyed story shuts its image loader down. Councils, stored rows
 * and server replies come from the inherited AppTest helpers, and the expected counts, ids and
 * titles depend on that data.
 */
package com.weltevel.binovation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltevel.binovation.activities.MainActivity;
import com.weltevel.binovation.activities.extras.InternalWebview;
import com.weltevel.binovation.activities.more.TipActivity;
import com.weltevel.binovation.activities.stories.NewsItem;
import com.weltevel.binovation.activities.stories.StoryItem;
import com.weltevel.binovation.activities.stories.StoryVimeoVideo;
import com.weltevel.binovation.activities.stories.TipItem;
import com.weltevel.binovation.activities.stories.YoutubePlayerView;
import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.data.News;
import com.weltevel.binovation.fragments.stories.NewsList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StoriesTest extends AppTest {

    /**
     * Needs the fragment's view to exist; before the fragment is created, getView() returns null
     * and this call throws.
     */
    private static ListView list(androidx.fragment.app.Fragment fragment) {
        return fragment.getView().findViewById(R.id.list);
    }

    @Test
    public void pullingNewsRefreshesTheListAndATapOpensTheStory() throws Exception {
        Intent launch = chooseCouncil(2);
        // Emptying the News table first means any rows seen later were stored by the screen's own
        // refresh.
        ContentProvider.write().delete("News", null, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        waitForRequests(main); // the More grid's menu update lands before the user leaves it
        main.bottomNavigationView.setSelectedItemId(R.id.news_info);
        shadowOf(Looper.getMainLooper()).idle();
        NewsList news = (NewsList) main.getSupportFragmentManager().findFragmentByTag(NewsList.TAG);
        // The refresh on resume has stored the news again; then it is lost once more.
        waitUntil(() -> list(news).getCount() == 2);
        // Deleting through the write handle does not itself tell the list; notifyChange on the
        // table's URI makes the list requery, so its count falls to 0.
        ContentProvider.write().delete("News", null, null);
        app.getContentResolver().notifyChange(ContentProvider.getUriForTable("News"), null);
        waitUntil(() -> list(news).getCount() == 0);

        // onRefresh is the pull-to-refresh entry point; it has to fetch and store the two rows
        // again for the count to return to 2.
        news.onRefresh();
        waitUntil(() -> list(news).getCount() == 2);
        assertEquals(3, list(news).getItemIdAtPosition(0)); // DisplayOrder 1 first
        // Position 1 is the second row, the story whose title and body are checked below.
        shadowOf(list(news)).performItemClick(1);

        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsItem.class.getName(), open.getComponent().getClassName());
        // Building NewsItem from the started intent passes its extras through just as a real
        // launch would.
        NewsItem item = Robolectric.buildActivity(NewsItem.class, open).setup().get();
        assertEquals("New collection calendar", ((TextView) item.findViewById(R.id.title)).getText().toString());
        // The story body is rendered with loadDataWithBaseURL, so the last call's data holds the
        // story HTML.
        assertTrue(shadowOf((WebView) item.findViewById(R.id.description)).getLastLoadDataWithBaseURL().data
                .contains("collection calendar (PDF)"));
    }

    @Test
    public void tipsAreListedFromTheTipTableAndOpenTheirItem() {
        // The tip screen is opened directly, so only the CouncilID preference is set, without the
        // MainActivity launch that chooseCouncil prepares.
        prefs().edit().putLong("CouncilID", 2).commit();
        TipActivity tips = Robolectric.buildActivity(TipActivity.class).setup().get();
        androidx.fragment.app.Fragment tipList = tips.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitUntil(() -> list(tipList).getCount() == 1);
        shadowOf(list(tipList)).performItemClick(0);

        Intent open = shadowOf(tips).getNextStartedActivity();
        assertEquals(TipItem.class.getName(), open.getComponent().getClassName());
        // The StoryID extra carries the tip's id; the default 0 would mean the extra was missing.
        assertEquals(2, open.getLongExtra("StoryID", 0));
        TipItem item = Robolectric.buildActivity(TipItem.class, open).setup().get();
        assertEquals("Line your food caddy", ((TextView) item.findViewById(R.id.title)).getText().toString());
    }

    /**
     * Stores a News row for council 2 with the given id and video URL straight into the writable
     * store, then opens NewsItem on it. Empty image fields give the screen no images to load, and
     * an empty video URL is meant to hide the play button.
     */
    private NewsItem story(long id, String videoUrl) {
        News news = new News();
        news._id = id;
        news.CouncilID = 2;
        news.Active = 1;
        news.Title = "Story " + id;
        news.Text = "<p>Text</p>";
        news.LeadImage = "";
        news.VideoImageUrl = "";
        news.VideoUrl = videoUrl;
        ContentProvider.getWriteableCompartment().put(news);
        return Robolectric.buildActivity(NewsItem.class, new Intent().putExtra("StoryID", id)).setup().get();
    }

    /**
     * Taps the play button and returns whatever activity the story started, or null if none.
     */
    private Intent play(NewsItem item) {
        item.findViewById(R.id.videoPlay).performClick();
        return shadowOf(item).getNextStartedActivity();
    }

    @Test
    public void storyLinksAndVideosAreRoutedByTheirUrl() {
        NewsItem item = story(1, "");
        // An empty VideoUrl hides the play button entirely.
        assertEquals(View.GONE, item.findViewById(R.id.videoPlay).getVisibility());
        WebView text = item.findViewById(R.id.description);
        String pdf = "https://admin.wastecollect.example/images/schedules/collection-schedule.pdf";
        // A PDF link is taken over by the client (returns true) and queued with DownloadManager
        // instead of starting an activity.
        assertTrue(shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, pdf));
        assertEquals(null, shadowOf(item).getNextStartedActivity());
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(pdf, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        // The download is saved under the last path segment of the link.
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getDestination().toString().endsWith("/collection-schedule.pdf"));

        // A plain web link opens InternalWebview, with the URL passed in the UrlToLoad extra.
        shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, "http://www.eastbrook.example/");
        Intent web = shadowOf(item).getNextStartedActivity();
        assertEquals(InternalWebview.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.eastbrook.example/", web.getStringExtra("UrlToLoad"));

        // This URL, with a vimeo path ending in a number, goes to StoryVimeoVideo; the other URL
        // goes to YoutubePlayerView with the whole URL in videoUrl.
        Intent vimeo = play(story(2, "https://videos.example/vimeo/76979871"));
        assertEquals(StoryVimeoVideo.class.getName(), vimeo.getComponent().getClassName());
        Intent other = play(story(3, "https://videos.example/watch?v=Rcy1Journey"));
        assertEquals(YoutubePlayerView.class.getName(), other.getComponent().getClassName());
        assertEquals("https://videos.example/watch?v=Rcy1Journey", other.getStringExtra("videoUrl"));
    }

    @Test
    public void aClosedStoryShutsItsImageLoaderDown() throws Exception {
        chooseCouncil(2);
        ActivityController<NewsItem> item = Robolectric.buildActivity(NewsItem.class, new Intent().putExtra("StoryID", 3L)).setup();
        // The activity runs through to destroy; the picasso and isShutDown helpers then inspect
        // the image loader that StoryItem holds for it.
        item.pause().stop().destroy();
        assertTrue(isShutDown(picasso(item.get(), StoryItem.class)));
    }
}
