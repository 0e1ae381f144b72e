package app.pdf.ui;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.pdfcomp.pdfcompressor.MainActivity;
import com.pdfcomp.pdfcompressor.R;

import d.c.a.e_2;
import d.c.a.k.a_2;

import java.io.File;

/**
 * Opens a folder picker and moves the compressed output into the chosen folder under an
 * "Optimized-" prefix.
 */
public class SaveClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public SaveClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // picker settings for choosing the output folder
        a_2 properties = new a_2();
        properties.a = this.activity.getFragmentManager();
        properties.e = false;
        properties.b = true;
        properties.c = false;
        properties.f = true;
        properties.g = true;
        properties.h = false;
        properties.i = false;
        properties.j = false;
        properties.k = false;
        properties.o = null;
        properties.q = null;
        properties.d = 2.0f;
        properties.l = false;
        properties.m = false;
        // Picks directories, not files, so the callback receives a folder path.
        properties.n = "dir";
        properties.p = this.activity.getResources().getIntArray(R.array.default_light);
        e_2 fileSelectDialog = new e_2(this.activity, properties);
        fileSelectDialog.a();
        // Assigned after the dialog opens, through a static field shared by every picker instance,
        // so the last assigned listener receives the next selection.
        e_2.e = new e_2.d_2() {

            @Override
            public void a(String str) {
                SaveClickListener.this.activity.saveDirectory = str;
                Log.e("SELECTED_PATH", SaveClickListener.this.activity.saveDirectory);
                // renameTo returns false rather than throwing when the move fails, so its result
                // alone picks the toast text.
                Toast.makeText(SaveClickListener.this.activity, new File(SaveClickListener.this.activity.outputFilePath).renameTo(new File(SaveClickListener.this.activity.saveDirectory + "/Optimized-" + SaveClickListener.this.activity.fileName)) ? "File Saved" : "Some Error Occured", Toast.LENGTH_SHORT).show();

                // Shown after the toast regardless of whether the move succeeded.
                if (SaveClickListener.this.activity.interstitialAd != null) {
                    SaveClickListener.this.activity.interstitialAd.d(SaveClickListener.this.activity);
                }
            }
        };
    }
}
