/*
 * Checks that choosing a council registers the device with the server. Only the posts the server
 * received after the test began are searched, because earlier tests in the run post to the same
 * server.
 */
package com.weltevel.binovation;

import static org.junit.Assert.assertEquals;

import com.weltevel.binovation.activities.ChooseCouncil;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DeviceRegistrationTest extends AppTest {

    @Test
    public void choosingACouncilStoresThePushTokenAndRegistersTheDevice() {
        // Recording the count first lets the check skip posts from earlier tests.
        int before = server.received().size();
        chooseCouncil(3);

        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // Each record: Device council=.. type=.. token=.. route=.. api=.. modified=..
        String expected = "Device council=3 type=\"Android\" token=\"" + token + "\" route=0 api=\"3.0\"";
        // Only the prefix before the modified field is matched, so that field's value is not
        // checked.
        waitUntil(() -> server.received().subList(before, server.received().size()).stream()
                .anyMatch(post -> post.startsWith(expected + " modified=")));
        assertEquals(token, prefs().getString("firebaseInstanceId", null));
    }

    @Test
    public void leavingThePickerAndReturningBeforeChoosingStillRegistersTheDevice() {
        int before = server.received().size();
        ActivityController<ChooseCouncil> picker = Robolectric.buildActivity(ChooseCouncil.class).setup();
        // Takes the picker through stop and restart before any choice is made; registration must
        // still happen after that cycle.
        picker.pause().stop().restart().resume();
        pickCouncil(picker, 3);

        waitUntil(() -> server.received().subList(before, server.received().size()).stream()
                .anyMatch(post -> post.startsWith("Device council=3 ")));
    }
}
