/*
 * Keeps the selected residency type as a string in the shared private preferences file and maps
 * known type names to drawable resources. The getter falls back to "House", so callers use
 * isSelectedResidencyTypeSelected to tell a stored choice from that default.
 */
package com.weltevel.binovation.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weltevel.binovation.R;

import java.util.HashMap;
import java.util.Map;

public class ResidencyTypeHelper {

    public static final String SELECTED_RESIDENCY_TYPE = "SelectedResidencyType";

    public static String getCurrentSelectedResidencyType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE);
        // Returns "House" before anything is stored or after it is cleared.
        return prefs.getString(SELECTED_RESIDENCY_TYPE, "House");
    }

    public static void setCurrentSelectedResidencyType(Context context, String currentType) {
        SharedPreferences settings = context.getSharedPreferences("com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SELECTED_RESIDENCY_TYPE, currentType);
        // commit() writes synchronously, unlike the apply() used in PreferencesHelper.
        editor.commit();
    }

    public static void clearCurrentSelectedResidencyType(Context context) {
        SharedPreferences settings = context.getSharedPreferences("com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(SELECTED_RESIDENCY_TYPE);
        editor.commit();
    }

    public static Boolean isSelectedResidencyTypeSelected(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE);
        // An empty default is used here so that a missing key reads as not selected.
        String residencyType = prefs.getString(SELECTED_RESIDENCY_TYPE, "");

        return !TextUtils.isEmpty(residencyType);
    }

    /**
     * Compares against each mapped key exactly and case-sensitively. An unknown or null type
     * returns 0, which is not a drawable.
     */
    public static int getResidencyImage(String type) {
        for (Map.Entry<String, Integer> entry : getResidencyImageTypeMappings().entrySet()) {
            if (entry.getKey().equals(type)) {
                return entry.getValue();
            }
        }

        return 0;
    }

    /**
     * Builds a new map on every call and holds only "House" and "Apartment".
     */
    private static HashMap<String, Integer> getResidencyImageTypeMappings() {
        HashMap<String, Integer> map = new HashMap<>();

        map.put("House", R.drawable.ic_house);
        map.put("Apartment", R.drawable.ic_apartment);

        return map;
    }
}
