/*
 * Opens IntroActivity with no council set up, waits for the intro text fetched from the server,
 * and checks that skipping starts MainActivity and closes the intro.
 */
package com.weltevel.binovation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.weltevel.binovation.activities.IntroActivity;
import com.weltevel.binovation.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IntroTest extends AppTest {

    @Test
    public void showsTheServersIntroTextAndSkipOpensMainActivity() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        TextView text = intro.findViewById(R.id.appIntroTxt);
        // appdata/detail's intro_content (stubs/server/data.json IntroText), as plain text.
        waitUntil(() -> text.getText().toString().startsWith("Welcome! Find out which bin each item goes in,"));
        // Waiting on the opening words lets the request finish before the whole text is compared
        // exactly.
        assertEquals("Welcome! Find out which bin each item goes in, get reminders before collection day, "
                + "and keep up with news and tips from your council.", text.getText().toString());

        intro.findViewById(R.id.skipIntro).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // isFinishing shows that the intro closes itself instead of staying behind MainActivity.
        assertTrue(intro.isFinishing());
    }
}
