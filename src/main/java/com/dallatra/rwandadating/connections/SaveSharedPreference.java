/*
 * Reads and writes one boolean, coming_back, in the default shared preferences; it reads false
 * until something sets it.
 */
package com.dallatra.rwandadating.connections;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Flags kept in the app's shared preferences.
 */
public class SaveSharedPreference {

    private static final String PREF_COMING_BACK = "coming_back";

    public static boolean getPrefComingBack(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_COMING_BACK, false);
    }

    public static void setPrefComingBack(Context context, boolean comingBack) {
        // apply() updates memory at once and writes to disk in the background, so a read straight
        // after already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_COMING_BACK, comingBack).apply();
    }
}
