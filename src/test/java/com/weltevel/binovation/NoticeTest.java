/*
 * Robolectric tests for the notice screen, which is opened with a "noticeID" long extra after
 * council 2 is chosen. One test checks that a downloaded notice puts its label in the title view
 * and its text in the web view. The other checks that the screen finishes itself when the extra is
 * missing or names a notice that is not stored.
 */
package com.weltevel.binovation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.weltevel.binovation.activities.notices.NoticeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NoticeTest extends AppTest {

    @Test
    public void aDownloadedNoticeShowsItsLabelAndText() {
        chooseCouncil(2);
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, new Intent().putExtra("noticeID", 2L)).setup().get();
        assertEquals("Privacy Notice", ((TextView) notice.findViewById(R.id.title)).getText().toString());
        // The web view's content is read from the last loadDataWithBaseURL call the shadow
        // recorded.
        assertTrue(shadowOf((WebView) notice.findViewById(R.id.description)).getLastLoadDataWithBaseURL().data
                .contains("We only keep the details you send us"));
    }

    @Test
    public void withoutAStoredNoticeTheScreenCloses() {
        chooseCouncil(2);
        // Two cases: the first has no extra at all, and the second has id 99.
        assertTrue(Robolectric.buildActivity(NoticeActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(NoticeActivity.class, new Intent().putExtra("noticeID", 99L)).setup().get().isFinishing());
    }
}
