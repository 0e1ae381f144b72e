/*
 * Responds to a dialog button by showing the interstitial ad if one has loaded, then thanking the
 * user with a short toast.
 */
package app.pdf.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.pdfcomp.pdfcompressor.MainActivity;

public class ThankYouListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public ThankYouListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The field is null until an ad loads, and again after a failed load.
        if (this.activity.interstitialAd != null) {
            this.activity.interstitialAd.show(this.activity);
        }
        Toast.makeText(this.activity, "Thank You!!", Toast.LENGTH_SHORT).show();
    }
}
