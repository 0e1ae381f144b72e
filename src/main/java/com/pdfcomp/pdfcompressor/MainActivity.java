package com.pdfcomp.pdfcompressor;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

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
import app.viewer.support.AppConstants;
import app.viewer.support.ContentUriDownloader;
import app.viewer.support.FileDownloadTask;
import app.viewer.support.MimeTypeProbeTask;
import app.viewer.support.PdfNetInitializer;
import io.reactivex.Single;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import storage.chooser.StorageChooser;
import storage.chooser.model.ChooserConfig;

/**
 * The app's start: choose a PDF, or take one another app hands over (a content Uri or a web link);
 * it opens in the viewer. Compress it, then save the result or say thank you.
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
            // If this fails, the message shows in the status view and setup carries on.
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
        // A Uri handed over by another app opens at once; a plain launch has none.
        if (getIntent().getData() != null) {
            openUri(getIntent().getData());
        }
    }

    /** Opens the chosen PDF: its name and size for Compress, the viewer below the buttons. */
    void showViewer(String path, ViewerFragment viewer) {
        // The file's name and size are taken before the viewer is shown, so Compress can use them.
        new FileSelectListener(this).onSelect(path);
        // replace drops any earlier viewer in the container, and commitNow attaches the new one
        // before returning.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.viewer_container, viewer, ViewerFragment.TAG)
                .commitNow();
    }

    /**
     * A content Uri is copied to the cache and opened with the Uri kept for saving back; a web link
     * is probed and, when it is a PDF, downloaded and opened.
     */
    void openUri(final Uri uri) {
        // Every scheme other than content, file included, is treated as a web link and probed.
        if (!"content".equals(uri.getScheme())) {
            new MimeTypeProbeTask(this, new MimeTypeProbeTask.ProbeListener() {
                @Override
                public void onPostExecuteMimeProbeTask(boolean success, String contentType) {
                    // A prefix match accepts a type with parameters such as "application/pdf;
                    // charset=..."; a failed probe and a type that is not PDF give different
                    // messages.
                    if (!success || contentType == null || !contentType.startsWith("application/pdf")) {
                        Toast.makeText(MainActivity.this, success ? R.string.uri_not_pdf : R.string.uri_failed, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The download goes to the cache, named after the link's last path segment.
                    new FileDownloadTask(MainActivity.this, new FileDownloadTask.DownloadListener() {
                        @Override
                        public void onPostExecuteDownloadTask(File output, boolean success) {
                            if (success) {
                                showViewer(output.getPath(), ViewerFragment.newInstance(output.getPath()));
                            } else {
                                Toast.makeText(MainActivity.this, R.string.uri_failed, Toast.LENGTH_LONG).show();
                            }
                        }
                    }, uri.toString(), null, new File(getCacheDir(), uri.getLastPathSegment())).execute();
                }
            }, uri.toString(), null).execute();
            // Keeps the content Uri path below from running for a web link.
            return;
        }
        // The copy runs on the io scheduler, and the result comes back on the main executor, where
        // the fragment can be shown.
        Single.create(new ContentUriDownloader(getContentResolver(), uri, AppConstants.queryDisplayName(getContentResolver(), uri), getCacheDir()))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(ContextCompat.getMainExecutor(this)))
                .subscribe(new DisposableSingleObserver<File>() {
                    @Override
                    public void onSuccess(File copy) {
                        ViewerFragment viewer = ViewerFragment.newInstance(copy.getPath());
                        // The viewer opens the cached copy, while documentUri keeps the source so
                        // a save can go back to it.
                        viewer.documentUri = uri.toString();
                        viewer.documentType = 6;
                        viewer.documentTitle = copy.getName();
                        viewer.tempFile = copy;
                        // The copy's size when it was opened.
                        viewer.originalFileLength = copy.length();
                        showViewer(copy.getPath(), viewer);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(MainActivity.this, R.string.uri_failed, Toast.LENGTH_LONG).show();
                    }
                });
    }

    void choosePdf() {
        ChooserConfig config = new ChooserConfig();
        config.fragmentManager = getFragmentManager();
        config.type = "file";
        config.colorScheme = getResources().getIntArray(R.array.default_light);
        // The chooser reports through a static field, so each call replaces the previous listener.
        StorageChooser.selectListener = new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                showViewer(path, ViewerFragment.newInstance(path));
            }
        };
        new StorageChooser(this, config).show();
    }

    void compress() {
        // Compress needs a chosen file; until then only a hint shows.
        if (!fileSelected) {
            Toast.makeText(this, R.string.choose_pdf_first, Toast.LENGTH_SHORT).show();
            return;
        }
        // The output goes to the cache under the input's file name.
        outputFilePath = new File(getCacheDir(), fileName).getAbsolutePath();
        try {
            new PDFDoc(selectedFilePath).s(outputFilePath, SDFDoc.a_2.REMOVE_UNUSED, null);
        } catch (PDFNetException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // 1048576 bytes to a MB; e.g. 3145728 bytes gives 3.0.
        double outputSizeMb = new File(outputFilePath).length() / 1048576.0;
        // Both sizes go to the message as doubles in MB, and the string resource decides how they
        // are formatted.
        new AlertDialog.Builder(this)
                .setTitle(R.string.compressed_title)
                .setMessage(getString(R.string.compressed_message, fileSizeMb, outputSizeMb))
                .setPositiveButton(R.string.save, new SaveClickListener(this))
                .setNegativeButton(R.string.thank_you, new ThankYouListener(this))
                .show();
    }
}
