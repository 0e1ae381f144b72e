/*
 * Sets up the PDFNet library for the app and applies viewer settings to a PDFViewCtrl. In
 * initPdfNet, a block runs while PDFNet.a is false and sets it to true at its end. That block sets
 * the cache paths, initializes the license with a demo-key fallback, copies the bundled resource
 * file into internal storage, loads fonts and sets colour options. The steps after the block run
 * on every call: enabling JavaScript, configuring disk and viewer caching, and extracting three
 * plugin resources. applySettings copies fields from a ViewerConfig onto a view: density,
 * thumbnails, page spacing, view modes, zoom limits and rendering options.
 */
package app.viewer.support;

import android.content.Context;
import android.content.res.Resources;
import android.os.StatFs;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFNet;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.Rect;
import com.soldebex.pdf.tools.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.viewer.config.Logging;
import app.viewer.config.ViewerConfig;

public class PdfNetInitializer {

    /**
     * Because the steps after the guarded block are outside it, repeated calls re-apply
     * JavaScript, caching and plugin extraction even once the one-time setup has run.
     */
    public static void initPdfNet(Context context, String licenseKey) throws PDFNetException {
        if (!PDFNet.a) {

            int resId = R.raw.pdfnet;
            if (PDFNet.a) {
                Log.e("com.soldebex.pdf.PDFNet",
                        "PDFNet has already been initialized! `PDFNet.initialize(...)` should only be called 1 single time!");
            }

            // Set the temp and persistent cache paths used by PDFNet.
            try {
                // Temporary files go to the app cache directory and the persistent cache to the
                // files directory. A failure here is only logged, and initialization continues.
                PDFNet.setTempPath(context.getCacheDir().getPath());
                PDFNet.setPersistentCachePath(context.getFilesDir().getPath());
            } catch (Exception e) {
                String message = e.getMessage();
                if (message != null) {
                    Log.e("PDFNet", e.getMessage());
                }
            }

            // Fall back to demo mode if the given key is rejected.
            try {
                PDFNet.initialize(licenseKey);
            } catch (Exception e) {
                // If initializing with the given key throws, initialization is retried with the
                // demo key string. An exception from this second call is not caught and propagates
                // out of initPdfNet.
                PDFNet.initialize("YOUR_DEMO_LICENSE_KEY");
                Log.e("com.soldebex.pdf.PDFNet",
                        "PDFNet has been initialized in demo mode! A valid key is required for production mode!");
                if (e.getMessage() != null) {
                    Log.e("PDFNet", e.getMessage());
                }
            }

            // Copy the resource file to internal storage if it is not there yet.
            File resourceFile = new File(context.getFilesDir() + File.separator + "pdfnet.res");
            // The copy is skipped when pdfnet.res already exists in the files directory, so a file
            // written on an earlier launch is reused as is.
            if (!resourceFile.exists()) {
                String filesPath = context.getFilesDir().getPath();
                StatFs stat = new StatFs(filesPath);
                // Free space is computed as available blocks times block size. The long cast on
                // the first operand makes the product 64-bit, so it cannot overflow int on large
                // volumes before being compared with the fixed byte threshold.
                if ((long) stat.getAvailableBlocks() * stat.getBlockSize() < 2903023L) {
                    throw new PDFNetException("", 0L, "com.soldebex.pdf.PDFNet", "initializeResource()",
                            "Not enough space available to copy resources file.");
                }
                Resources resources = context.getResources();
                try {
                    InputStream input = resources.openRawResource(resId);
                    // Mode 0 is Context.MODE_PRIVATE. The file lands in the same files directory
                    // that resourceFile points to, so the existence check above finds it next
                    // time.
                    FileOutputStream output = context.openFileOutput("pdfnet.res", 0);
                    byte[] buffer = new byte[1024];
                    while (true) {
                        // The resource is copied in 1024-byte chunks until read returns -1 at end
                        // of stream. Only the count actually read is written, which keeps a short
                        // final chunk from writing stale buffer bytes.
                        int read = input.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        output.write(buffer, 0, read);
                    }
                    input.close();
                    output.flush();
                    output.close();
                } catch (Resources.NotFoundException e) {
                    throw new PDFNetException("", 0L, "com.soldebex.pdf.PDFNet", "initializeResource()",
                            "Resource file ID does not exist.");
                } catch (FileNotFoundException e) {
                    throw new PDFNetException("", 0L, "com.soldebex.pdf.PDFNet", "initializeResource()",
                            "Resource file not found.");
                } catch (IOException e) {
                    throw new PDFNetException("", 0L, "com.soldebex.pdf.PDFNet", "initializeResource()",
                            "Error writing resource file to internal storage.");
                } catch (Exception e) {
                    throw new PDFNetException("", 0L, "com.soldebex.pdf.PDFNet", "initializeResource()",
                            "Unknown error.");
                }
            }
            // The resources path is set whether the file was copied just now or already existed.
            PDFNet.setResourcesPath(resourceFile.getAbsolutePath());
            PDFNet.InitAndroidFonts();
            try {
                // This zero-size viewer cache setting is replaced by the setViewerCache call after
                // the guarded block, which runs on every call.
                PDFNet.setViewerCache(0, false);
                PDFNet.setColorManagement(2);
            } catch (Exception ignored) {
            }
            try {
                new Rect();
            } catch (Exception ignored) {
            }
            // The flag is set only after every earlier step has succeeded. If anything above
            // throws, it stays false and the next call repeats the whole block.
            PDFNet.a = true;
        }

        // JAVASCRIPT
        PDFNet.enableJavaScript(true);

        // CACHING
        PDFNet.setDefaultDiskCachingEnabled(true);
        PDFNet.setViewerCache(104857600, false);

        // Extract the layout resources and add them to the resource search path.
        String layoutAssetPath = null;
        try {
            layoutAssetPath = ViewerUtils.extractRawResource(context, R.raw.soldebex_layout_resources, false, "soldebex_layout_resources.plugin");
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e(Logging.TAG, e.getMessage());
            }
        }
        // Only the layout extraction's returned path is used, and only when it is non-null. The
        // other two extractions are called for their side effect, and their failures are logged
        // without stopping initialization.
        if (layoutAssetPath != null) {
            PDFNet.addResourceSearchPath(layoutAssetPath);
        }

        // Extract the resources used for smart substitution of missing fonts.
        try {
            ViewerUtils.extractRawResource(context, R.raw.soldebex_smart_substitution, false, "soldebex_smart_substitution.plugin");
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e(Logging.TAG, e.getMessage());
            }
        }

        // Extract the exotic font resources used for substitution.
        try {
            ViewerUtils.extractRawResource(context, R.raw.soldebex_exotic_font_resources, false, "soldebex_exotic_font_resources.plugin");
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e(Logging.TAG, e.getMessage());
            }
        }

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static void applySettings(PDFViewCtrl pdfViewCtrl, ViewerConfig settings) throws PDFNetException {
        // Device pixel density and its scale
        PDFViewCtrl.SetDevicePixelDensity(pdfViewCtrl.nativeCtrl,
                settings.deviceDensity, settings.deviceDensityScale);

        pdfViewCtrl.setUrlExtraction(settings.urlExtraction);

        boolean cacheThumbs = settings.cacheThumbnails;
        boolean useEmbedded = settings.useEmbeddedThumbnails;
        boolean highRes = settings.highResThumbnails;
        int maxRecursion = settings.maxThumbnailRecursion;
        long cancelThreshold = settings.thumbnailCancelThreshold;
        double kThumbnailDPI = settings.thumbnailDpi;

        // Rendering is cancelled and the thumbnail manager is cleared before SetupThumbnails, so
        // no in-progress render or cached thumbnail from the previous parameters is carried over.
        // The render handler then receives message 0.
        pdfViewCtrl.cancelRendering();
        pdfViewCtrl.thumbManager.clear();

        PDFViewCtrl.SetupThumbnails(pdfViewCtrl.nativeCtrl,
                cacheThumbs, useEmbedded,
                highRes, maxRecursion, cancelThreshold, kThumbnailDPI);

        pdfViewCtrl.renderHandler.sendEmptyMessage(0);

        int top = settings.pageSpacingTop;
        int left = settings.pageSpacingLeft;
        int bottom = settings.pageSpacingBottom;
        int right = settings.pageSpacingRight;
        // Convert the page spacing from dp to pixels
        top = (int) (pdfViewCtrl.dpToPx(top) + 0.5f);
        left = (int) (pdfViewCtrl.dpToPx(left) + 0.5f);
        bottom = (int) (pdfViewCtrl.dpToPx(bottom) + 0.5f);
        right = (int) (pdfViewCtrl.dpToPx(right) + 0.5f);
        PDFViewCtrl.SetPageSpacing(pdfViewCtrl.nativeCtrl, top, left, bottom, right);

        // HIGHLIGHT ALL FORM FIELDS
        pdfViewCtrl.setHighlightFields(settings.highlightFields);

        // PREFERRED VIEWING MODE AND OTHER SETTINGS
        pdfViewCtrl.setMaintainZoomEnabled(settings.maintainZoom);
        // maintainZoom decides which mode setter runs: the preferred view mode when zoom is kept,
        // the page-ref view mode otherwise. setPageViewMode runs in both cases.
        if (settings.maintainZoom) {
            pdfViewCtrl.setPreferredViewMode(settings.preferredViewMode);
        } else {
            pdfViewCtrl.setPageRefViewMode(settings.pageRefViewMode);
        }
        pdfViewCtrl.setPageViewMode(settings.pageViewMode);

        // ZOOM LIMITS
        // Limit zoom to a relative minimum and maximum of 1x to 20x.
        pdfViewCtrl.setZoomLimits(PDFViewCtrl.ZoomMode.RELATIVE, 1, 20);

        //Rendering cache size
        pdfViewCtrl.setRenderedContentCacheSize(settings.renderedContentCacheSize);

        //Image smoothing
        pdfViewCtrl.setImageSmoothing(settings.imageSmoothing);

        //Minimum zoom level to enable maximum zooming
        pdfViewCtrl.setMinimumRefZoomForMaximumZoomLimit(settings.minimumRefZoomForMaximumZoomLimit);

        //Directional Scroll lock
        pdfViewCtrl.setDirectionalLockEnabled(settings.directionalLockEnabled);

        //Enable quick scale
        pdfViewCtrl.setQuickScaleEnabled(settings.quickScaleEnabled);
    }

}
