/*
 * Checks the in-app web view, the two video players, and the parsing of video ids. InternalWebview
 * must load its URL under the given title and must finish when the URL is empty. StoryVimeoVideo
 * builds a VimeoView that loads the player page for a numeric id, while YoutubePlayerView cues the
 * id it parses, which the test observes through a log line. Malformed URLs give an empty id, or
 * make the Vimeo screen close.
 */
package com.weltevel.binovation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.weltevel.binovation.activities.extras.InternalWebview;
import com.weltevel.binovation.activities.stories.StoryVimeoVideo;
import com.weltevel.binovation.activities.stories.YoutubePlayerView;
import com.weltevel.binovation.views.VimeoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class WebAndVideoTest extends AppTest {

    /**
     * Only create() runs; that is enough for the activity to add its player view or to decide to
     * finish.
     */
    private static StoryVimeoVideo vimeo(String url) {
        return Robolectric.buildActivity(StoryVimeoVideo.class, new Intent().putExtra("videoUrl", url)).create().get();
    }

    @Test
    public void webViewLoadsTheUrlUnderItsTitleAndFinishesWithoutOne() {
        String url = "https://admin.wastecollect.example/images/pages/collection-day.html";
        InternalWebview web = Robolectric.buildActivity(InternalWebview.class,
                new Intent().putExtra("UrlToLoad", url).putExtra("title", "Find Your Collection Day")).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Find Your Collection Day", ((TextView) web.findViewById(R.id.title)).getText().toString());
        assertFalse(web.isFinishing());

        // An empty UrlToLoad makes the screen finish at once.
        assertTrue(Robolectric.buildActivity(InternalWebview.class, new Intent().putExtra("UrlToLoad", "")).setup().get().isFinishing());
    }

    @Test
    public void theVimeoPlayerPageIsLoadedAndTheOtherPlayerCuesTheVideoId() {
        ViewGroup content = vimeo("https://videos.example/vimeo/76979871").findViewById(android.R.id.content);
        // The player sits two levels under the content frame, as the first child of the activity's
        // root view.
        WebView player = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(player instanceof VimeoView);
        // The loaded URL is built from the number at the end of the given video URL.
        assertEquals("http://player.vimeo.com/video/76979871", shadowOf(player).getLastLoadedUrl());

        Robolectric.buildActivity(YoutubePlayerView.class, new Intent().putExtra("videoUrl", "https://videos.example/watch?v=FoodWaste01")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The cue call is observed only through its log line, after the main looper has run the
        // player's queued work.
        assertTrue(ShadowLog.getLogsForTag("YouTubePlayerView").stream().anyMatch(log -> log.msg.equals("cued video FoodWaste01")));
    }

    @Test
    public void videoIdsComeFromEachUrlFormAndAVimeoUrlWithoutOneClosesThePlayer() {
        // A leading space and a query string are tolerated, and the id is taken from the embed
        // path; in the /v/ form, the fragment after # is dropped.
        assertEquals("FoodWaste01", YoutubePlayerView.getYoutubeVideoId(" https://videos.example/embed/FoodWaste01?autoplay=1"));
        assertEquals("FoodWaste01", YoutubePlayerView.getYoutubeVideoId("http://short.example/v/FoodWaste01#t=3"));
        // A URL without a scheme gives an empty id, and so does a watch path with no v parameter.
        assertEquals("", YoutubePlayerView.getYoutubeVideoId("videos.example/watch?v=FoodWaste01"));
        assertEquals("", YoutubePlayerView.getYoutubeVideoId("https://videos.example/watch/food-waste"));
        // A vimeo path without a numeric id, or a null URL, closes the Vimeo player.
        assertTrue(vimeo("https://videos.example/vimeo/intro").isFinishing());
        assertTrue(vimeo(null).isFinishing());
    }
}
