package app.pdf.ui;

import android.util.Log;

import com.pdfcomp.pdfcompressor.MainActivity;

import d.f.b.a.a.j;
import d.f.b.a.a.x.a_2;
import d.f.b.a.a.x.b_2;

/**
 * Stores the loaded interstitial on the activity, or clears it on failure so listeners skip
 * showing it.
 */
public class AdLoadCallback extends b_2 {
    public final MainActivity activity;

    public AdLoadCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void b(Object obj) {
        a_2 loadedAd = (a_2) obj;
        this.activity.interstitialAd = loadedAd;
        Log.i("ContentValues", "onAdLoaded");
    }

    @Override
    public void a(j adError) {
        Log.i("ContentValues", adError.b);
        // Later clicks test for null before showing, so clearing here stops reuse of a failed ad.
        this.activity.interstitialAd = null;
    }
}
