/*
 * Handles a dialog button by opening a folder picker, then moves the processed output file into
 * the chosen folder under a name prefixed with "Optimized-". The picker's result arrives through
 * the static select listener, which then shows the interstitial ad if one has loaded.
 */
package app.pdf.ui;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.pdfcomp.pdfcompressor.MainActivity;
import com.pdfcomp.pdfcompressor.R;

import storage.chooser.StorageChooser;
import storage.chooser.model.ChooserConfig;

import java.io.File;

public class SaveClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public SaveClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // picker settings for choosing the output folder
        ChooserConfig properties = new ChooserConfig();
        properties.fragmentManager = this.activity.getFragmentManager();
        properties.openRootDirectly = true;
        properties.reuseLastPath = false;
        properties.type = "dir";
        properties.colorScheme = this.activity.getResources().getIntArray(R.array.default_light);
        new StorageChooser(this.activity, properties).show();
        // The select listener is a static field, so this assignment replaces any listener set
        // before it for earlier picks.
        StorageChooser.selectListener = new StorageChooser.OnSelectListener() {

            @Override
            public void onSelect(String path) {
                SaveClickListener.this.activity.saveDirectory = path;
                Log.e("SELECTED_PATH", SaveClickListener.this.activity.saveDirectory);
                // renameTo moves the file rather than copying it: for fileName report.pdf and
                // folder /sdcard/Docs the target is /sdcard/Docs/Optimized-report.pdf, and its
                // boolean result picks the toast text.
                Toast.makeText(SaveClickListener.this.activity, new File(SaveClickListener.this.activity.outputFilePath).renameTo(new File(SaveClickListener.this.activity.saveDirectory + "/Optimized-" + SaveClickListener.this.activity.fileName)) ? "File Saved" : "Some Error Occured", Toast.LENGTH_SHORT).show();

                if (SaveClickListener.this.activity.interstitialAd != null) {
                    SaveClickListener.this.activity.interstitialAd.show(SaveClickListener.this.activity);
                }
            }
        };
    }
}
