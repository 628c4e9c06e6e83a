package com.weltevel.binovation.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionUtils {
    private static final String TAG = PermissionUtils.class.getSimpleName();

    /**
     * Test if an array of permission strings is granted
     * @param context
     * @param permission List of permission strings, ie Manifest.ACCESS_FINE_LOCATION
     * @return True if all permissions are granted, false otherwise
     */
    public static boolean hasPermission(Context context, String... permission) {
        // An empty permission list returns true.
        for (String perm : permission) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ask the user for permission, with or without a rationale
     * @param activity Activity
     * @param requestCode Permission request code
     * @param useRational
     * @param permission
     */
    public static void requestPermission(final Activity activity, final int requestCode, boolean useRational, final String... permission) {
        ArrayList<String> askPermission = new ArrayList<>();

        // Assemble Android runtime permissions which we don't have yet
        for (String perm : permission) {
            if (!hasPermission(activity, perm)) {
                // With useRational, permissions that need a rationale are left out and only
                // logged. The caller must explain them and call again with useRational false.
                if (useRational && ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                    // Skip
                    Log.d(TAG, "Permission requires a rational: " + perm);
                }
                else {
                    // Ask
                    askPermission.add(perm);
                }
            }
        }

        // Ask the user in a single android request for all required
        if (askPermission.size() == 0) return;
        String[] strAskPermission = askPermission.toArray(new String[askPermission.size()]);
        // All missing permissions go in one system dialog under the same requestCode.
        ActivityCompat.requestPermissions(activity, strAskPermission, requestCode);
    }
}
