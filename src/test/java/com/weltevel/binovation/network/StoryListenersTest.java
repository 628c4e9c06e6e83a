/*
 * Checks that the news and tip list listeners keep the local tables in step with server responses.
 * A later response that marks an id inactive deletes that row, while a row missing from the
 * response stays. The helpers build titled stories with an id and an active flag, and wrap them in
 * a successful list response.
 */
package com.weltevel.binovation.network;

import static org.junit.Assert.assertEquals;

import com.weltevel.binovation.AppTest;
import com.weltevel.binovation.data.News;
import com.weltevel.binovation.data.Story;
import com.weltevel.binovation.data.Tip;

import org.junit.Test;

import java.util.Arrays;

public class StoryListenersTest extends AppTest {

    /**
     * The generic type lets one helper serve both News and Tip and return the subtype for further
     * setup.
     */
    private static <S extends Story> S active(S story, int active) {
        story.Active = active;
        story.Title = "Story";
        return story;
    }

    private static News news(long id, int active) {
        News news = active(new News(), active);
        news._id = id;
        return news;
    }

    private static Tip tip(long id, int active) {
        Tip tip = active(new Tip(), active);
        tip._id = id;
        return tip;
    }

    @SafeVarargs
    private static <T, R extends BinovationClient.ListResponse<T>> R response(R response, T... rows) {
        response.Status = true;
        response.Data = Arrays.asList(rows);
        return response;
    }

    @Test
    public void inactiveStoriesAreDeletedWhileAbsentOnesStay() {
        NewsList.Listener news = new NewsList.Listener(app);
        news.onRequestSuccess(response(new NewsList.Response(), news(7, 1), news(8, 1)));
        news.onRequestSuccess(response(new NewsList.Response(), news(8, 0)));
        // Id 7 is left out of the second response and stays; id 8 arrives inactive and is removed.
        // The tip checks below repeat this for the Tip table.
        assertEquals(1, count("SELECT COUNT(*) FROM News WHERE _id = 7"));
        assertEquals(0, count("SELECT COUNT(*) FROM News WHERE _id = 8"));

        TipList.Listener tips = new TipList.Listener(app);
        tips.onRequestSuccess(response(new TipList.Response(), tip(7, 1), tip(8, 1)));
        tips.onRequestSuccess(response(new TipList.Response(), tip(8, 0)));
        assertEquals(1, count("SELECT COUNT(*) FROM Tip WHERE _id = 7"));
        assertEquals(0, count("SELECT COUNT(*) FROM Tip WHERE _id = 8"));
    }
}
