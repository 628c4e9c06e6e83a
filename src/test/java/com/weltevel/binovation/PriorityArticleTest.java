/*
 * Robolectric tests for the priority article screen, which takes an "order" string extra and loads
 * that article for the council id stored in preferences. The open helper launches the screen and
 * polls until the title shows the expected text, because the article arrives asynchronously. The
 * tests cover an article whose play button starts the video screen, an article with no video whose
 * button is gone, and the server's message when no council is stored. They also cover a destroyed
 * screen that must shut its image loader down and survive a response that arrives late.
 */
package com.weltevel.binovation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.weltevel.binovation.activities.PriorityArticle;
import com.weltevel.binovation.activities.stories.YoutubePlayerView;
import com.weltevel.binovation.games.helpers.ApiClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PriorityArticleTest extends AppTest {

    private PriorityArticle open(String order, String title) {
        PriorityArticle article = Robolectric.buildActivity(PriorityArticle.class, new Intent().putExtra("order", order)).setup().get();
        TextView shown = article.findViewById(R.id.title);
        // contentEquals compares the CharSequence directly, so the title matches even when the
        // view holds non-String text.
        waitUntil(() -> title.contentEquals(shown.getText()));
        return article;
    }

    @Test
    public void theArticleOfTheOrderIsShownWithItsVideo() {
        prefs().edit().putLong("CouncilID", 2).commit();
        PriorityArticle article = open("1", "Cut your food waste");
        assertTrue(shadowOf((WebView) article.findViewById(R.id.description)).getLastLoadDataWithBaseURL().data
                .contains("Plan meals and freeze leftovers"));
        article.findViewById(R.id.videoPlay).performClick();
        Intent video = shadowOf(article).getNextStartedActivity();
        assertEquals(YoutubePlayerView.class.getName(), video.getComponent().getClassName());
        assertEquals("https://videos.example/watch?v=FoodWaste01", video.getStringExtra("videoUrl"));
    }

    @Test
    public void withoutVideoThePlayButtonIsHiddenAndARefusalShowsTheServersMessage() {
        prefs().edit().putLong("CouncilID", 2).commit();
        assertEquals(View.GONE, open("0", "Recycle right this season").findViewById(R.id.videoPlay).getVisibility());

        // With the council id removed, the request goes out without a council. The toast must
        // repeat the refusal text the server sends back.
        prefs().edit().remove("CouncilID").commit();
        Robolectric.buildActivity(PriorityArticle.class, new Intent().putExtra("order", "0")).setup();
        waitUntil(() -> ShadowToast.showedToast("Unknown council 0"));
    }

    @Test
    public void aClosedArticleShutsItsImageLoaderDownAndDropsALateAnswer() throws Exception {
        prefs().edit().putLong("CouncilID", 2).commit();
        // The article's answer is held back until the screen is gone.
        List<Runnable> answers = new CopyOnWriteArrayList<>();
        // The callback executor only collects callbacks into the list, so the article's response
        // is held until the test runs it by hand.
        useGamesClient(ApiClient.INSTANCE.client().newBuilder().callbackExecutor(answers::add).build());
        ActivityController<PriorityArticle> article = Robolectric.buildActivity(PriorityArticle.class, new Intent().putExtra("order", "1")).setup();
        waitUntil(() -> !answers.isEmpty());
        // Destroying the screen before the held answer runs is what makes that answer late.
        article.pause().stop().destroy();
        assertTrue(isShutDown(picasso(article.get(), PriorityArticle.class)));
        // Running the held callback against the destroyed screen must not throw, and the test
        // passes if it returns normally.
        answers.get(0).run();
    }
}
