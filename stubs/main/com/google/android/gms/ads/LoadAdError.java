package com.google.android.gms.ads;

/**
 * Stand-in for the mobile-ads SDK's load error (ads are a service that cannot be had here).
 */
public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
