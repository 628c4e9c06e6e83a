package com.weltevel.binovation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.weltevel.binovation.activities.BinovationActivity;
import com.weltevel.binovation.activities.ChooseCouncil;
import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.data.DbHelper;
import com.weltevel.binovation.fragments.SpiceFragment;
import com.weltevel.binovation.games.helpers.ApiClient;
import com.weltevel.binovation.network.BinovationClient;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.octo.android.robospice.SpiceManager;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.LongPredicate;

import backend.StubBackend;
import de.greenrobot.event.EventBus;
import retrofit2.Retrofit;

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
            // Only https is sent to the stand-in, and the device trusts its certificate.
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(server.port()));
            System.setProperty("javax.net.ssl.trustStore", "stubs/server/trust.p12");
            System.setProperty("javax.net.ssl.trustStorePassword", "stubtls");
        }
        app = RuntimeEnvironment.getApplication();
        // Each test is a fresh install: drop the database singleton of the previous test's app...
        Field helper = DbHelper.class.getDeclaredField("sInstance");
        helper.setAccessible(true);
        helper.set(null, null);
        // ...and its event bus, with the screens of the previous test still registered.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // ...and the FileProvider's roots, which still point into the previous test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // ...and the games' Retrofit client, which a test may have replaced.
        useGamesClient(null);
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

    /**
     * Picks the council in ChooseCouncil as a new user does (its country, then the council, which
     * must have no address data) and waits until Download has stored its data and opened
     * MainActivity. Returns that launch.
     */
    protected Intent chooseCouncil(long councilId) {
        ActivityController<ChooseCouncil> controller = pickCouncil(councilId);
        ChooseCouncil activity = controller.get();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // It finished itself; end its lifecycle as a device would, so its Download fragment leaves the EventBus.
        controller.pause().stop().destroy();
        return next[0];
    }

    /** Opens ChooseCouncil and taps the council's country, then the council. */
    protected ActivityController<ChooseCouncil> pickCouncil(long councilId) {
        return pickCouncil(Robolectric.buildActivity(ChooseCouncil.class).setup(), councilId);
    }

    /** Taps the council's country, then the council, in an open ChooseCouncil. */
    protected ActivityController<ChooseCouncil> pickCouncil(ActivityController<ChooseCouncil> controller, long councilId) {
        ChooseCouncil activity = controller.get();
        waitUntil(() -> activity.findViewById(R.id.list) != null && ((ListView) activity.findViewById(R.id.list)).getCount() > 0);
        ListView list = activity.findViewById(R.id.list);
        String id = String.valueOf(councilId);
        clickRow(list, row -> count("SELECT COUNT(*) FROM Council WHERE _id = ? AND Country = "
                + "(SELECT Country FROM Council WHERE _id = ?)", String.valueOf(row), id) == 1);
        waitUntil(() -> list.getCount() > 0 && list.getItemIdAtPosition(0) != 0);
        clickRow(list, row -> row == councilId);
        return controller;
    }

    private void clickRow(ListView list, LongPredicate rowId) {
        for (int i = 0; i < list.getCount(); i++) {
            if (rowId.test(list.getItemIdAtPosition(i))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        fail("no such row");
    }

    /**
     * As when the app's process ends: answers still in flight reach no screen or listener of the
     * next test.
     */
    @After
    public void closeApp() throws Exception {
        for (Stage stage : Stage.values()) {
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                if (activity instanceof BinovationActivity) {
                    silence(spiceManager(activity, BinovationActivity.class));
                    for (Fragment fragment : ((BinovationActivity) activity).getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof SpiceFragment) {
                            silence(spiceManager(fragment, SpiceFragment.class));
                        }
                    }
                }
            }
        }
    }

    private static void silence(SpiceManager spice) {
        // A stopped manager already notifies no one.
        if (spice.isStarted()) {
            spice.dontNotifyAnyRequestListeners();
        }
    }

    private static SpiceManager spiceManager(Object owner, Class<?> declaring) throws Exception {
        Field field = declaring.getDeclaredField("spiceManager");
        field.setAccessible(true);
        return (SpiceManager) field.get(owner);
    }

    /** Waits, as a user would for a moment, until the activity's RoboSpice requests are answered. */
    protected void waitForRequests(BinovationActivity activity) throws Exception {
        SpiceManager spice = spiceManager(activity, BinovationActivity.class);
        // Quiet over several polls: a request is briefly in neither count while it is handed over.
        int[] quietPolls = {0};
        waitUntil(() -> (spice.getRequestToLaunchCount() == 0 && spice.getPendingRequestCount() == 0
                ? ++quietPolls[0] : (quietPolls[0] = 0)) >= 5);
    }

    /** Puts the given client in place of the one ApiClient builds for the games and articles. */
    protected static void useGamesClient(Retrofit retrofit) throws Exception {
        Field client = ApiClient.class.getDeclaredField("retrofit");
        client.setAccessible(true);
        client.set(null, retrofit);
    }

    /** The Picasso a screen keeps in the "picasso" field that the given class declares. */
    protected static Picasso picasso(Object owner, Class<?> declaring) throws Exception {
        Field field = declaring.getDeclaredField("picasso");
        field.setAccessible(true);
        return (Picasso) field.get(owner);
    }

    protected static boolean isShutDown(Picasso picasso) throws Exception {
        Field shutdown = Picasso.class.getDeclaredField("shutdown");
        shutdown.setAccessible(true);
        return shutdown.getBoolean(picasso);
    }

    /** Image loaders not shut down: each Picasso instance keeps its own dispatcher thread. */
    protected static long picassoThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> "Picasso-Dispatcher".equals(t.getName())).count();
    }

    protected int count(String sql, String... args) {
        try (Cursor c = ContentProvider.read().rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
