package com.weltevel.binovation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;

import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.network.BinovationClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.StubBackend;

/**
 * Does the device's part for a test: the stand-in backend reached through the proxy setting,
 * RoboSpice's BinovationClient bound for real, and the app's ContentProvider in place.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubBackend server;
    protected Application app;

    @Before
    public void setUpHost() throws Exception {
        if (server == null) {
            server = StubBackend.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ContentProvider.class, "com.weltevel.binovation.data.contentprovider");
        BinovationClient client = Robolectric.setupService(BinovationClient.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BinovationClient.class),
                client.onBind(new Intent(app, BinovationClient.class)));
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE);
    }

    /** Runs the main looper while RoboSpice and Retrofit work on their own threads. */
    protected void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    protected int count(String sql, String... args) {
        try (Cursor c = ContentProvider.read().rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
