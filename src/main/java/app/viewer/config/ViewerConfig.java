package app.viewer.config;

import android.content.Context;

import com.soldebex.pdf.PDFViewCtrl;

/**
 * The settings PdfNetInitializer.applySettings puts on a viewer control.
 */
public class ViewerConfig {
    /**
     * This is the display scale factor: 1.0 at 160 dpi, so 2.0 on a 320 dpi screen.
     */
    public double deviceDensity;
    public double deviceDensityScale = 1.0;
    public boolean urlExtraction = true;
    public boolean cacheThumbnails = true;
    public boolean useEmbeddedThumbnails = true;
    public boolean highResThumbnails = false;
    public int maxThumbnailRecursion = 2;
    public long thumbnailCancelThreshold = 0;
    public double thumbnailDpi = 72;
    public int pageSpacingTop = 8;
    public int pageSpacingLeft = 8;
    public int pageSpacingBottom = 8;
    public int pageSpacingRight = 8;
    public boolean highlightFields = true;
    public boolean maintainZoom = false;
    public PDFViewCtrl.ZoomMode2 preferredViewMode = PDFViewCtrl.ZoomMode2.FIT_WIDTH;
    public PDFViewCtrl.ZoomMode2 pageRefViewMode = PDFViewCtrl.ZoomMode2.FIT_WIDTH;
    public PDFViewCtrl.ZoomMode2 pageViewMode = PDFViewCtrl.ZoomMode2.FIT_WIDTH;
    public long renderedContentCacheSize = 96;
    public boolean imageSmoothing = true;
    public double minimumRefZoomForMaximumZoomLimit = 1.0;
    public boolean directionalLockEnabled = true;
    public boolean quickScaleEnabled = true;

    public ViewerConfig(Context context) {
        // Density is read once, here. Every other field keeps the default above until a caller
        // changes it.
        deviceDensity = context.getResources().getDisplayMetrics().density;
    }
}
