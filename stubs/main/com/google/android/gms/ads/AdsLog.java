package com.google.android.gms.ads;

import android.util.Log;

/**
 * Stand-in for the mobile-ads SDK's internal error log (ads are a service that cannot be had
 * here): it writes the message and cause to the Android log.
 */
public class AdsLog {
    public static void e(String message, Throwable cause) {
        Log.e("Ads", message, cause);
    }
}
