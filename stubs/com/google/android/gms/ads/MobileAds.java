/*
 * Stand-in for Google Mobile Ads (play-services-ads 19), an ad service the registry does not serve, with
 * the members the app calls. There is no ad network: initialising completes at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
