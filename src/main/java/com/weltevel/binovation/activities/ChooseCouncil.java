package com.weltevel.binovation.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.weltevel.binovation.R;
import com.weltevel.binovation.events.CouncilSelected;
import com.weltevel.binovation.events.NavigateToMainActivity;
import com.weltevel.binovation.fragments.council.Choose;
import com.weltevel.binovation.fragments.council.Download;
import com.weltevel.binovation.network.DeviceSend;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutionException;

/**
 * This activity will allow people to pick which council they live in
 * using a download option, or by looking up their address
 */
public class ChooseCouncil extends BinovationActivity {

    private static final String TAG = "ChooseCouncil";
    private boolean mInAddressFragment = false;

    // The Firebase sender ID associated with this app.
    private static final String SENDER_ID = "YOUR_SENDER_ID";

    private String mFirebaseInstanceId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the CouncilSelected post below, because EventBus only delivers to
        // subscribers that are already registered; onEventAsync and onEventMainThread depend on
        // this.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_choose_council);

        // Hides the action bar on this page
        getSupportActionBar().hide();

        Intent intent = getIntent();
        // Writing 0 to CouncilID clears the chosen council. Without it, the check below would send
        // the user straight back to the main activity.
        if (intent.getBooleanExtra("forceCouncilPicker", false)) {
            // User wants to pick a new council, clear the preference
            SharedPreferences prefs = getSharedPreferences("com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("CouncilID", 0);
            editor.putBoolean("AddressLookup", false);
            // commit() writes synchronously, so the getLong just below already reads the cleared
            // value.
            editor.commit();
        }

        // This runs only on first creation. On recreation the fragment manager restores the
        // container fragment, and adding Download again would stack a duplicate.
        if (savedInstanceState == null) {
            SharedPreferences prefs = getSharedPreferences("com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE);
            long councilId = prefs.getLong("CouncilID", 0);
            // If we have a councilID, send them to the main activity,
            // otherwise give them the choose page
            if (councilId != 0) {
                // We have a council; refresh the registration if one is stored, then go to the main activity
                mFirebaseInstanceId = getPersistedFirebaseRegistrationId(getApplicationContext());
                // The token refresh and backend registration happen only when a Firebase id was
                // stored earlier. Without one, the user goes to the main activity unregistered.
                if (!TextUtils.isEmpty(mFirebaseInstanceId)) {
                    // The event subscriber will navigate to the main activity for us
                    CouncilSelected event = new CouncilSelected(councilId);
                    event.setNavigateToMainActivity(true);
                    // This is handled by onEventAsync on a background thread. That method posts
                    // NavigateToMainActivity when it finishes, because the flag is set here.
                    EventBus.getDefault().post(event);
                } else {
                    navigateToMainActivity();
                }
            }

            // Load our downloader into the container
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new Download()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // When the home screen (back arrow) is clicked, we're actually just
        // going back to the Choose fragment
        if (id == android.R.id.home) {
            // setInAddressFragment and unsetInAddressFragment keep this flag in step with the
            // address lookup fragment. Home and back both return to Choose only from that
            // fragment.
            if (mInAddressFragment == true) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, new Choose(), "ChooseCouncil");
                fragmentTransaction.commit();
                mInAddressFragment = false;
                getSupportActionBar().hide();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mInAddressFragment == true) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container, new Choose(), "ChooseCouncil");
            fragmentTransaction.commit();
            mInAddressFragment = false;
            getSupportActionBar().hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so this screen has an empty options menu.
        return true;
    }

    /**
     * Gets the current registration ID for application on device.
     * <p>
     * This is the ID that we need to hold in order to send push
     * notifications to this device.
     *
     * @param context application's context.
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    @SuppressWarnings("unused")
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getSharedPreferences(
                "com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE);
        String registrationId = prefs.getString("gcmRegistrationId", "");
        if (registrationId.equals("")) {
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt("gcmRegisteredAppVersion",
                Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // A missing stored version defaults to Integer.MIN_VALUE, so it counts as a mismatch and
        // yields "".
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private String getPersistedFirebaseRegistrationId(Context context) {
        final SharedPreferences prefs = getSharedPreferences(
                "com.weltevel.binovation.PREFERENCES",
                Context.MODE_PRIVATE);
        String registrationId = prefs.getString("firebaseInstanceId", ""); // "" Signifies none.

        // Both null and empty come back as "", so callers only need an isEmpty check.
        if (TextUtils.isEmpty(registrationId)) {
            return "";
        }
        return registrationId;
    }

    /**
     * EventBus calls this on a background thread, which the blocking Tasks.await needs. If await
     * throws, nothing is stored or sent, but navigation below still runs.
     */
    public void onEventAsync(final CouncilSelected event) {
        Context context = getApplicationContext();

        // Must be non-UI thread.
        try {
            Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
            // Blocks until the token task completes. A failed task surfaces as ExecutionException.
            Tasks.await(tokenTask);
            if (tokenTask.isSuccessful()) {
                mFirebaseInstanceId = tokenTask.getResult();
            }

            // Store the registration ID on SharedPrefs so we don't have to get it again
            storeRegistrationId(context, mFirebaseInstanceId);
            sendRegistrationIdToBackend(event.getCouncilId());
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Navigate to the main activity and finish up on this UI thread
        if (event.isNavigateToMainActivity()) {
            // startActivity and finish belong on the UI thread, so the hop goes through
            // onEventMainThread.
            EventBus.getDefault().post(new NavigateToMainActivity());
        }
    }

    public void onEventMainThread(NavigateToMainActivity event) {
        navigateToMainActivity();
    }

    /**
     * Stores the registration ID and app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getSharedPreferences(
                "com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE);
        int appVersion = getAppVersion(context);
        Log.i("GCM", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        // The version code is stored next to the id, so getRegistrationId can spot an app update
        // by comparing versions.
        editor.putInt("gcmRegisteredAppVersion", appVersion);
        editor.putString("firebaseInstanceId", regId);
        editor.commit();
    }

    /**
     * Sends the registration ID to our server.
     */
    private void sendRegistrationIdToBackend(final long councilId) {
        DeviceSend.Request registerRequest = new DeviceSend.Request(councilId, mFirebaseInstanceId, 0);
        getSpiceManager().execute(registerRequest, "DeviceSend", DurationInMillis.ALWAYS_EXPIRED, new DeviceSend.Listener(getApplicationContext()));
    }

    public void setInAddressFragment() {
        mInAddressFragment = true;
    }

    public void unsetInAddressFragment() {
        mInAddressFragment = false;
    }

    private void navigateToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);

        // Make sure we can't go back to the choose council activity
        finish();
    }
}
