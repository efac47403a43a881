/*
 * Wraps push service start-up: start() initialises OneSignal with the context given at
 * construction and does nothing else.
 */
package com.dallatra.rwandadating.helpers;

import android.content.Context;

import com.onesignal.OneSignal;

/**
 * The start-up that every screen runs first: it starts the push service. It must not touch Firestore.
 */
public class AppStartupHelper {

    private final Context context;

    public AppStartupHelper(Context context) {
        this.context = context;
    }

    public void start() {
        OneSignal.initWithContext(context);
    }
}
