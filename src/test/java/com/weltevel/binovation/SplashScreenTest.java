/*
 * Checks where the launcher activity routes once its splash delay has passed. With no council
 * stored it should open the intro screen, and with a stored CouncilID preference it should open
 * the council chooser. routeAfterSplash starts the splash through the manifest's launch intent,
 * advances the main looper by three seconds, and returns the intent the splash started. The test
 * calls it twice and writes the preference in between, so the order of those steps decides which
 * route each call checks.
 */
package com.weltevel.binovation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.weltevel.binovation.activities.ChooseCouncil;
import com.weltevel.binovation.activities.IntroActivity;
import com.weltevel.binovation.activities.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private Intent routeAfterSplash() {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launcher activity, as a device starts it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Makes sure the activity under test is the one a device would launch, not merely any
        // SplashScreen.
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        // Nothing has started before the looper advances, so a splash that routes at once fails
        // here; the route must wait on a delayed main-looper task.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // Three seconds of simulated time. A longer splash delay would leave no started intent,
        // and the caller would then fail on a null component.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void routesToIntroWithoutCouncilAndToChooseCouncilWithOne() {
        assertEquals(IntroActivity.class.getName(), routeAfterSplash().getComponent().getClassName());

        // commit() writes synchronously, so the second splash reads CouncilID 2.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE)
                .edit().putLong("CouncilID", 2).commit();
        assertEquals(ChooseCouncil.class.getName(), routeAfterSplash().getComponent().getClassName());
    }
}
