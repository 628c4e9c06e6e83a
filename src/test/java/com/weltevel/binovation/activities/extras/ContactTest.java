/*
 * Drives the council contact form from filled-in fields to a successful send. The test checks that
 * each reason in the spinner is listed once, that the chosen reason reaches the server as its
 * code, and that the form shows its sent message and hides the send button. A separate test checks
 * that a destroyed contact screen is no longer registered on the EventBus.
 */
package com.weltevel.binovation.activities.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltevel.binovation.AppTest;
import com.weltevel.binovation.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

import de.greenrobot.event.EventBus;

public class ContactTest extends AppTest {

    @Test
    public void councilContactPassesTheCaptchaAndReachesTheServer() {
        chooseCouncil(2);
        Contact contact = Robolectric.buildActivity(Contact.class,
                new Intent(app, Contact.class).putExtra("contactType", "Council")).setup().get();
        ((EditText) contact.findViewById(R.id.name)).setText("Ann Example");
        ((EditText) contact.findViewById(R.id.email)).setText("ann@example.org");
        ((EditText) contact.findViewById(R.id.comment)).setText("Lid broken");
        Spinner reason = contact.findViewById(R.id.reason);
        // HashSet.add returns false for a repeated entry, so a reason listed twice fails the test;
        // the loop also selects the wanted reason.
        Set<Object> reasons = new HashSet<>();
        for (int i = 0; i < reason.getCount(); i++) {
            assertTrue("listed once", reasons.add(reason.getItemAtPosition(i)));
            if (reason.getItemAtPosition(i).equals("Request a new bin")) {
                reason.setSelection(i);
            }
        }
        contact.findViewById(R.id.send_button).performClick();

        TextView sent = contact.findViewById(R.id.sent_message);
        // Sending completes asynchronously, so the test waits for the sent message to appear.
        waitUntil(() -> sent.getVisibility() == View.VISIBLE);
        assertEquals("Message Sent!", sent.getText().toString());
        // After success the send button is hidden, so the same message cannot be sent twice.
        assertEquals(View.GONE, contact.findViewById(R.id.send_button).getVisibility());
        // The label Request a new bin reaches the server as newbin; the phone and appReason
        // fields, left unset, are sent empty.
        assertTrue(server.received().contains("ContactForm council=2 type=\"Council\" name=\"Ann Example\" "
                + "email=\"ann@example.org\" phone=\"\" reason=\"newbin\" appReason=\"\" comments=\"Lid broken\""));
    }

    @Test
    public void aClosedContactScreenLeavesTheEventBus() {
        chooseCouncil(2);
        ActivityController<Contact> contact = Robolectric.buildActivity(Contact.class,
                new Intent(app, Contact.class).putExtra("contactType", "Council")).setup();
        contact.pause().stop().destroy();
        // Destroying the screen must unregister it from the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(contact.get()));
    }
}
