/*
 * Reports whether the system has an active network that is connected; it checks the link only, not
 * whether any server can be reached.
 */
package com.dallatra.rwandadating.connections;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class InternetChecker {

    private final Context context;

    public InternetChecker(Context context) {
        this.context = context;
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no default network, which counts as offline.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
