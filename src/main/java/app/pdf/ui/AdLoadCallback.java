/*
 * Receives the result of an interstitial ad load and stores it on the main activity, where the
 * dialog listeners check that shared field before showing an ad.
 */
package app.pdf.ui;

import android.util.Log;

import com.pdfcomp.pdfcompressor.MainActivity;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdLoadCallback extends InterstitialAdLoadCallback {
    public final MainActivity activity;

    public AdLoadCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onAdLoaded(InterstitialAd loadedAd) {
        this.activity.interstitialAd = loadedAd;
        Log.i("ContentValues", "onAdLoaded");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        Log.i("ContentValues", adError.getMessage());
        // Clearing the field makes the non-null checks in the dialog listeners skip showing an ad.
        this.activity.interstitialAd = null;
    }
}
