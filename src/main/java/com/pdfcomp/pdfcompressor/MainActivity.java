package com.pdfcomp.pdfcompressor;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.sdf.SDFDoc;

import java.io.File;

import app.pdf.ui.AdLoadCallback;
import app.pdf.ui.FileSelectListener;
import app.pdf.ui.SaveClickListener;
import app.pdf.ui.ThankYouListener;
import app.ui.ViewerFragment;
import app.viewer.support.PdfNetInitializer;
import storage.chooser.StorageChooser;
import storage.chooser.model.ChooserConfig;

/**
 * The app's start: choose a PDF (it opens in the viewer), compress it, then save the result or say
 * thank you.
 */
public class MainActivity extends AppCompatActivity {
    public InterstitialAd interstitialAd;
    public String selectedFilePath;
    public String fileName;
    public TextView fileNameView;
    public double fileSizeMb;
    public boolean fileSelected;
    public String saveDirectory;
    public String outputFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fileNameView = findViewById(R.id.file_name);
        try {
            PdfNetInitializer.initPdfNet(this, "");
        } catch (PDFNetException e) {
            ((TextView) findViewById(R.id.status)).setText(e.getMessage());
        }
        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), new AdRequest.Builder().build(), new AdLoadCallback(this));
        findViewById(R.id.choose_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePdf();
            }
        });
        findViewById(R.id.compress_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compress();
            }
        });
    }

    void choosePdf() {
        ChooserConfig config = new ChooserConfig();
        config.fragmentManager = getFragmentManager();
        config.type = "file";
        config.colorScheme = getResources().getIntArray(R.array.default_light);
        final FileSelectListener fileSelectListener = new FileSelectListener(this);
        StorageChooser.selectListener = new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                fileSelectListener.onSelect(path);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.viewer_container, ViewerFragment.newInstance(path), ViewerFragment.TAG)
                        .commitNow();
            }
        };
        new StorageChooser(this, config).show2();
    }

    void compress() {
        if (!fileSelected) {
            Toast.makeText(this, R.string.choose_pdf_first, Toast.LENGTH_SHORT).show();
            return;
        }
        outputFilePath = new File(getCacheDir(), fileName).getAbsolutePath();
        try {
            new PDFDoc(selectedFilePath).s(outputFilePath, SDFDoc.a_2.REMOVE_UNUSED, null);
        } catch (PDFNetException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        double outputSizeMb = new File(outputFilePath).length() / 1048576.0;
        new AlertDialog.Builder(this)
                .setTitle(R.string.compressed_title)
                .setMessage(getString(R.string.compressed_message, fileSizeMb, outputSizeMb))
                .setPositiveButton(R.string.save, new SaveClickListener(this))
                .setNegativeButton(R.string.thank_you, new ThankYouListener(this))
                .show();
    }
}
