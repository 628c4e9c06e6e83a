/*
 * Reads and writes one flag that records whether an address lookup has been done. It uses the
 * private preferences file that ResidencyTypeHelper also uses.
 */
package com.weltevel.binovation.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {
    private static final String PREFERENCES = "com.weltevel.binovation.PREFERENCES";
    public static final String LOOKUP_ADDRESS = "AddressLookup";

    /**
     * Returns false until a value has been stored.
     */
    public static boolean hasLookedupAddress(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getBoolean(LOOKUP_ADDRESS, false);
    }

    public static void setLookedUpAddress(boolean hasLookedup, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // apply() updates the in-memory value at once and writes to disk in the background.
        prefs.edit().putBoolean(LOOKUP_ADDRESS, hasLookedup).apply();
    }
}
