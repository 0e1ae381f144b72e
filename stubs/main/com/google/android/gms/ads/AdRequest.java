package com.google.android.gms.ads;

/**
 * Stand-in for the mobile-ads SDK's ad request (ads are a service that cannot be had here).
 */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
