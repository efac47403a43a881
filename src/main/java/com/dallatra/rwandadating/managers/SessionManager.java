/*
 * Opens the app-private shared preferences file named RwandaDatingSession and keeps the handle for
 * the life of the instance.
 */
package com.dallatra.rwandadating.managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's session preferences.
 */
public class SessionManager {

    private static final String PREF_NAME = "RwandaDatingSession";

    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
