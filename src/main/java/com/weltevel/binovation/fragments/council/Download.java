/*
 * Downloads and stores a council's data, then opens the main screen once every part has arrived.
 * On start it reads the saved council ID from shared preferences. With no council saved, it clears
 * alarms and every local table and requests the council summary. Otherwise it stamps the update
 * time and starts seven requests whose listeners post completion events. Each completion handler
 * sets one flag, and launchMainActivityIfReady starts MainActivity only after all seven are set.
 * Any failure resets the saved council and swaps in the Choose fragment.
 */
package com.weltevel.binovation.fragments.council;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.BinovationActivity;
import com.weltevel.binovation.activities.MainActivity;
import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.data.Reminder;
import com.weltevel.binovation.events.ApiError;
import com.weltevel.binovation.events.BinsUpdated;
import com.weltevel.binovation.events.CategoriesUpdated;
import com.weltevel.binovation.events.CouncilUpdated;
import com.weltevel.binovation.events.CouncilsFound;
import com.weltevel.binovation.events.CouncilsUpdated;
import com.weltevel.binovation.events.DownloadFailed;
import com.weltevel.binovation.events.NewsUpdated;
import com.weltevel.binovation.events.NoticeUpdated;
import com.weltevel.binovation.events.ProductsUpdated;
import com.weltevel.binovation.events.RequestError;
import com.weltevel.binovation.events.TipsUpdated;
import com.weltevel.binovation.fragments.SpiceFragment;
import com.weltevel.binovation.network.BinList;
import com.weltevel.binovation.network.CategoryList;
import com.weltevel.binovation.network.Council;
import com.weltevel.binovation.network.CouncilSummary;
import com.weltevel.binovation.network.NewsList;
import com.weltevel.binovation.network.NoticeList;
import com.weltevel.binovation.network.ProductList;
import com.weltevel.binovation.network.TipList;
import com.octo.android.robospice.persistence.DurationInMillis;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

public class Download extends SpiceFragment {

    /**
     * One flag per request started in the else branch of onStart. They are only ever set to true,
     * never cleared, so the launch check sees every completion regardless of arrival order.
     */
    private boolean mBinsUpdated = false;
    private boolean mProductsUpdated = false;
    private boolean mCategoriesUpdated = false;
    private boolean mNewsUpdated = false;
    private boolean mNoticeUpdated = false;
    private boolean mTipsUpdated = false;
    private boolean mCouncilUpdated = false;

    @Override
    public void onStart() {
        super.onStart();

        // Registration has to happen before the requests below start, so that their completion and
        // error events reach the onEvent handlers. It is undone in onStop.
        EventBus.getDefault().register(this);

        SharedPreferences preferences = getActivity().getSharedPreferences("com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE);

        // 0 is both the default for a missing key and the value written on failure, so it always
        // means that no council has been chosen.
        long councilId = preferences.getLong("CouncilID", 0);

        Context appContext = getActivity().getApplicationContext();

        if (councilId == 0) {
            // No council chosen yet: wipe local data and fetch the list of councils
            Reminder.clearAllAlarms(appContext);
            // All the deletes share one try block, so an SQLiteException from one table skips the
            // deletes that follow it. The exception is swallowed, and the council summary is still
            // requested.
            SQLiteDatabase database = ContentProvider.write();
            try {
                database.delete("Council", null, null);
                database.delete("Bin", null, null);
                database.delete("Category", null, null);
                database.delete("BinProduct", null, null);
                database.delete("ContactReason", null, null);
                database.delete("News", null, null);
                database.delete("Tip", null, null);
                database.delete("Product", null, null);
                database.delete("RecyclingCentre", null, null);
                database.delete("Reminder", null, null);
                database.delete("Notice", null, null);
            } catch (SQLiteException ignored) {
            }

            // ALWAYS_EXPIRED makes RoboSpice treat any cached result as stale, so the request
            // always goes to the network.
            getSpiceManager().execute(
                    new CouncilSummary.Request(),
                    "councilSummary",
                    DurationInMillis.ALWAYS_EXPIRED,
                    new CouncilSummary.Listener(appContext));
        } else {
            SharedPreferences.Editor editor = preferences.edit();

            // The time is stored in epoch milliseconds when the downloads start, not when they
            // finish. The commit is synchronous.
            editor.putLong("LastUpdatedTime", new Date().getTime());
            editor.commit();

            ((BinovationActivity) getActivity()).sendAnalyticsView("Download Data");

            // The list cache keys below carry the council ID, for example "bins" + 7 gives
            // "bins7", but the council request always uses the same key "council".
            getSpiceManager().execute(
                    new Council.Request(councilId),
                    "council",
                    DurationInMillis.ALWAYS_EXPIRED,
                    new Council.Listener(appContext, null));
            getSpiceManager().execute(
                    new BinList.Request(councilId),
                    "bins" + councilId,
                    DurationInMillis.ALWAYS_EXPIRED,
                    new BinList.Listener(appContext));
            getSpiceManager().execute(
                    new CategoryList.Request(councilId),
                    "categories" + councilId,
                    DurationInMillis.ALWAYS_EXPIRED,
                    new CategoryList.Listener(appContext));
            getSpiceManager().execute(
                    new ProductList.Request(councilId),
                    "products" + councilId,
                    DurationInMillis.ALWAYS_EXPIRED,
                    new ProductList.Listener(appContext));
            getSpiceManager().execute(
                    new NewsList.Request(councilId),
                    "news" + councilId,
                    DurationInMillis.ALWAYS_EXPIRED,
                    new NewsList.Listener(appContext));
            getSpiceManager().execute(
                    new TipList.Request(councilId),
                    "tips" + councilId,
                    DurationInMillis.ALWAYS_EXPIRED,
                    new TipList.Listener(appContext));

            getSpiceManager().execute(
                    new NoticeList.Request(councilId),
                    "notices" + councilId,
                    DurationInMillis.ALWAYS_EXPIRED,
                    new NoticeList.Listener(appContext));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The activity can be detached by the time onResume runs, so the cast is guarded.
        if (getActivity() != null) {
            ((BinovationActivity) getActivity()).sendAnalyticsView("Download Council List");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_council_download, container, false);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Every completion handler follows the same pattern: set its own flag, then let
     * launchMainActivityIfReady decide whether all seven are done.
     */
    public void onEvent(BinsUpdated event) {
        mBinsUpdated = true;
        launchMainActivityIfReady();
    }

    public void onEvent(CategoriesUpdated event) {
        mCategoriesUpdated = true;
        launchMainActivityIfReady();
    }

    public void onEvent(ProductsUpdated event) {
        mProductsUpdated = true;
        launchMainActivityIfReady();
    }

    public void onEvent(NewsUpdated event) {
        mNewsUpdated = true;
        launchMainActivityIfReady();
    }

    public void onEvent(TipsUpdated event) {
        mTipsUpdated = true;
        launchMainActivityIfReady();
    }

    public void onEvent(CouncilUpdated event) {
        mCouncilUpdated = true;
        launchMainActivityIfReady();
    }

    public void onEvent(NoticeUpdated event) {
        mNoticeUpdated = true;
        launchMainActivityIfReady();
    }

    /**
     * The Choose fragment is put into R.id.container under the tag "ChooseCouncil". This path is
     * also reused by the failure handler.
     */
    public void onEvent(CouncilsFound event) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, new Choose(), "ChooseCouncil");
        fragmentTransaction.commit();
    }

    /**
     * This handler runs on the main thread because it shows a Toast. Resetting CouncilID to 0
     * means the next onStart takes the wipe-and-list path.
     */
    public void onEventMainThread(DownloadFailed event) {
        Toast.makeText(getActivity(), getString(R.string.download_failed), Toast.LENGTH_LONG).show();
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE).edit();
        editor.putLong("CouncilID", 0);
        editor.commit();
        onEvent(new CouncilsFound());
    }

    /**
     * Builds a new list on each call. An ApiError or RequestError counts as a download failure
     * only when the event it wraps has one of these classes.
     */
    private ArrayList<Class> getHandledEvents() {
        ArrayList<Class> evs = new ArrayList<Class>();
        evs.add(BinsUpdated.class);
        evs.add(CategoriesUpdated.class);
        evs.add(ProductsUpdated.class);
        evs.add(NewsUpdated.class);
        evs.add(TipsUpdated.class);
        evs.add(CouncilsUpdated.class);
        evs.add(CouncilUpdated.class);
        evs.add(CouncilsFound.class);
        evs.add(NoticeUpdated.class);
        return evs;
    }

    public void onEventMainThread(ApiError event) {
        // Class.equals is an exact match, so an error wrapping a subclass of one of these events
        // is ignored.
        if (getHandledEvents().contains(event.getEvent().getClass())) {
            onEventMainThread(new DownloadFailed());
        }
    }

    public void onEventMainThread(RequestError event) {
        if (getHandledEvents().contains(event.getEvent().getClass())) {
            onEventMainThread(new DownloadFailed());
        }
    }

    public void launchMainActivityIfReady() {
        // Every flag is required: if six are true and notices are still pending, nothing happens
        // until NoticeUpdated arrives.
        if (mBinsUpdated && mProductsUpdated && mTipsUpdated && mNewsUpdated && mCategoriesUpdated && mCouncilUpdated && mNoticeUpdated) {
            Intent mainActivity = new Intent(getActivity(), MainActivity.class);
            // The tag is the one this fragment was added with. It decides whether MainActivity
            // receives ReminderSetup = true.
            if("DownloadAllAfterReminderSetup".equals(getTag())) {
                mainActivity.putExtra("ReminderSetup", true);
            }
            startActivity(mainActivity);
            // Finishing the host activity removes the download screen from the back stack.
            getActivity().finish();
        }
    }
}
