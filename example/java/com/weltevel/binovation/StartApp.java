package com.weltevel.binovation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts the app as a device would, with Robolectric as its host: AppTest does the device's part
 * (the stand-in backend in stubs/server behind the proxy setting, RoboSpice's BinovationClient
 * bound, the ContentProvider created); this launches the manifest's launcher activity, lets the
 * clock run and follows each activity the app starts, printing what each screen shows.
 * Run: mvn -q -Pstart test
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The app's unclosed cursors would each print a warning here.
        CloseGuard.setReporter((message, allocationSite) -> { });

        System.out.println("== First run, fresh install");
        Activity intro = follow(launch);
        System.out.println("-- tap skip");
        intro.findViewById(R.id.skipIntro).performClick();
        Activity picker = follow(shadowOf(intro).getNextStartedActivity());

        System.out.println("-- tap the first country, then its first council without address data");
        ListView list = picker.findViewById(R.id.list);
        shadowOf(list).performItemClick(0);
        settle();
        for (int i = 0; i < list.getCount(); i++) {
            if (count("SELECT HasAddressData FROM Council WHERE _id = ?", String.valueOf(list.getItemIdAtPosition(i))) == 0) {
                shadowOf(list).performItemClick(i);
                break;
            }
        }
        settle();
        follow(shadowOf(picker).getNextStartedActivity());

        System.out.println("== Second run, council stored");
        follow(launch);
    }

    private ActivityController<? extends Activity> shown;

    /**
     * Starts the activity, prints it, and follows what it starts next (the last one, which is on
     * top when it starts several). Returns the last activity shown.
     */
    private Activity follow(Intent intent) {
        while (true) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(loadClass(intent), intent).create();
            // As on a device, an activity that finishes in onCreate is not started, and the one
            // it covers stops.
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            if (shown != null && shown.get().getWindow().getDecorView().isAttachedToWindow()) {
                shown.pause().stop();
            }
            shown = controller;
            settle();
            Activity activity = controller.get();
            System.out.println("[" + activity.getClass().getSimpleName() + "]");
            printTexts(activity.getWindow().getDecorView());
            Intent next = null;
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                next = started;
            }
            if (next != null && next.getComponent().equals(activity.getComponentName()) && launchMode(next) == ActivityInfo.LAUNCH_SINGLE_TOP) {
                controller.newIntent(next);
                next = null;
            }
            if (next == null) {
                return activity;
            }
            intent = next;
        }
    }

    private int launchMode(Intent intent) {
        try {
            return app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main looper and clock run for 4 s while the network threads answer. */
    private void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
