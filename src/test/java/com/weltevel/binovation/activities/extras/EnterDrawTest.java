/*
 * Sends a draw entry for council 3 and checks the outcome. The server must receive the name and
 * phone, a success dialog must appear, and the name field must be cleared. A separate test checks
 * that a destroyed draw screen leaves the EventBus.
 */
package com.weltevel.binovation.activities.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.weltevel.binovation.AppTest;
import com.weltevel.binovation.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import de.greenrobot.event.EventBus;

public class EnterDrawTest extends AppTest {

    @Test
    public void drawEntryPassesTheCaptchaAndReachesTheServer() {
        chooseCouncil(3);
        EnterDraw draw = Robolectric.buildActivity(EnterDraw.class).setup().get();
        ((EditText) draw.findViewById(R.id.name)).setText("Sean Example");
        ((EditText) draw.findViewById(R.id.phone)).setText("0100 900 999");
        draw.findViewById(R.id.send_button).performClick();

        // Success is reported in an alert dialog, which appears asynchronously, so the test waits
        // for its title.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Draw Entry Received".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertTrue(server.received().contains("DrawEntry council=3 name=\"Sean Example\" email=\"\" phone=\"0100 900 999\""));
        // A successful entry clears the form.
        assertEquals("", ((EditText) draw.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void aClosedDrawScreenLeavesTheEventBus() {
        chooseCouncil(3);
        ActivityController<EnterDraw> draw = Robolectric.buildActivity(EnterDraw.class).setup();
        // Destroying the screen must unregister it from the default EventBus.
        draw.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(draw.get()));
    }
}
