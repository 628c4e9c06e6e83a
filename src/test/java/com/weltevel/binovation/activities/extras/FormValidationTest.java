/*
 * Checks that the contact and draw forms reject invalid input before any captcha is created. Each
 * form is tried with an empty name, with both email and phone empty, and with both holding only a
 * space. Every attempt must raise exactly one validation toast, and both forms must leave their
 * hCaptcha field null.
 */
package com.weltevel.binovation.activities.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.weltevel.binovation.AppTest;
import com.weltevel.binovation.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FormValidationTest extends AppTest {

    @Test
    public void contactAndDrawRefuseAMissingNameOrBothEmailAndPhoneWithoutACaptcha() {
        chooseCouncil(2);
        Contact contact = Robolectric.buildActivity(Contact.class,
                new Intent(app, Contact.class).putExtra("contactType", "Bin-Ovation")).setup().get();
        EnterDraw draw = Robolectric.buildActivity(EnterDraw.class).setup().get();
        for (Activity form : new Activity[] {contact, draw}) {
            assertRefused(form, "", "ann@example.org", "0123");
            assertRefused(form, "Ann", "", "");
            // Whitespace-only contact details count as missing.
            assertRefused(form, "Ann", " ", " ");
        }
        // The captcha field is still null, so validation runs before any captcha is set up.
        assertNull(contact.hCaptcha);
        assertNull(draw.hCaptcha);
    }

    /**
     * Fills the three fields, taps send, and expects exactly one new toast carrying the validation
     * failure text.
     */
    private void assertRefused(Activity form, String name, String email, String phone) {
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.email)).setText(email);
        ((EditText) form.findViewById(R.id.phone)).setText(phone);
        int toasts = ShadowToast.shownToastCount();
        form.findViewById(R.id.send_button).performClick();
        // Idling lets any toast posted by the click be shown before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.contact_validation_failure), ShadowToast.getTextOfLatestToast());
    }
}
