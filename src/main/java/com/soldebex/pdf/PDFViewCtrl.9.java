package com.soldebex.pdf;
import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.OverScroller;
import com.soldebex.pdf.controls.FindTextOverlay;
import viewer.render.tiles.PageItem;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.locks.Lock;

/**
 * PDFViewCtrl is the custom Android view that can be used to display a {@link PDFDoc}.
 */
public class PDFViewCtrl extends ViewGroup {

    /**
     * The enumeration for the selection granularity.
     */
    public enum ClipMode {
        STRUCTURAL(0),
        RECTANGULAR(1);

        /**
         * Constructor used to assign a value to each enum value.
         *
         * @param value assigned value
         */
        ClipMode(int value) {
            this.value = value;
        }

        public final int value;
    }

    public enum PagePresentationMode {
        SINGLE(1),
        SINGLE_CONT(2),
        FACING(3),
        FACING_CONT(4),
        FACING_COVER(5),
        FACING_COVER_CONT(6),
        SINGLE_VERT(7),
        FACING_VERT(8),
        FACING_COVER_VERT(9);

        public final int value;
        // Lookup table
        public static SparseArray<PagePresentationMode> valueMap;

        static {
            valueMap = new SparseArray<PagePresentationMode>(PagePresentationMode.values().length);
            for (PagePresentationMode item : PagePresentationMode.values()) {
                valueMap.put(item.value, item);
            }
        }

        PagePresentationMode(int value) {
            this.value = value;
        }

        public static PagePresentationMode fromValue(int value) {
            // SparseArray.get returns null for values that have no constant.
            return valueMap.get(value);
        }
    }

    /**
     * The enumeration for all available zoom modes. You can use it to call {@link #setZoomLimits}.
     */
    public enum ZoomMode {
        /**
         * Using an absolute value.
         */
        ABSOLUTE(1),
        /**
         * Relative to current document zoom, with current document zoom equaling 1.0.
         */
        RELATIVE(2),
        /**
         * Use this value to remove any restrictions on the zoom value.
         */
        NONE(3);

        /**
         * The value is discarded; ZoomMode constants carry no number.
         */
        ZoomMode(int value) {
        }
    }

    public enum ZoomMode2 {
        /**
         * Fit to all page
         */
        FIT_PAGE(0),
        /**
         * Fit to page width
         */
        FIT_WIDTH(1),
        /**
         * Fit to page height
         */
        FIT_HEIGHT(2),
        /**
         * Fit to exact value
         */
        ZOOM(3),
        /**
         * Not defined
         */
        NOT_DEFINED(-1);

        public final int value;
        // Lookup table
        public static SparseArray<ZoomMode2> byValue;

        static {
            byValue = new SparseArray<ZoomMode2>(ZoomMode2.values().length);
            for (ZoomMode2 item : ZoomMode2.values()) {
                byValue.put(item.value, item);
            }
        }

        ZoomMode2(int value) {
            this.value = value;
        }

        public static ZoomMode2 fromValue(int value) {
            return byValue.get(value);
        }
    }

    /**
     * Listener notified when an area of a canvas has been rendered.
     */
    public interface RenderListener {
        void onAreaChanged(int canvasId, int[] area, int left, int top);
    }

    public static final class CustomEventHandler extends Handler {

        public final WeakReference<PDFViewCtrl> ctrlRef;

        public CustomEventHandler(PDFViewCtrl ctrl) {
            // The weak reference keeps pending messages from holding the view. Once the view is
            // collected, messages are dropped.
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message message) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (null != ctrl && null != ctrl.toolManager) {
                // The message content is ignored; the event is always forwarded with null.
                ctrl.toolManager.onCustomEvent(null);
            }
        }
    }

    public static final class PageRenderHandler extends Handler {

        public final WeakReference<PDFViewCtrl> ctrlRef;

        public PageRenderHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message message) {
            PDFViewCtrl ctrl = ctrlRef.get();
            // Expects a Vector of Integer canvas id, int[] area, Integer left and Integer bottom.
            // Any other element types make the casts throw.
            if (null != ctrl && null != ctrl.mAreaListeners && message.obj instanceof Vector) {
                Vector v = (Vector) message.obj;
                int canvasID = (Integer) v.elementAt(0);
                int[] area = (int[]) v.elementAt(1);
                int leftOffset = (Integer) v.elementAt(2);
                int bottomOffset = (Integer) v.elementAt(3);
                for (RenderListener mAreaListener : ctrl.mAreaListeners) {
                    // The fourth element is passed as the listener's top argument.
                    mAreaListener.onAreaChanged(canvasID, area, leftOffset, bottomOffset);
                }
            }
        }
    }

    public static boolean debugEnabled = false;
    public long nativeCtrl;

    public PDFDoc pdfDoc;
    public int cachedHorizontalOffset;
    public int cachedVerticalOffset;
    public Matrix pageMatrix;
    public ExternalAnnotManager annotManager;
    public Matrix inverseMatrix;
    public Paint annotPaint;
    public Paint pagePaint;
    public Paint highlightPaint2;
    public boolean quickScaleEnabled;
    public final StringMessageHandler errorHandler;
    public float touchScale;
    public float flingScale;
    public int scrollOffset;
    public int touchSlop;
    public boolean isFlinging;
    public boolean scrollEnabled;
    public double previousZoom;
    public double pendingZoom;
    public double zoomScale;
    public final Lock renderLock;
    public final Lock canvasLock;

    /**
     * Last touch position on the view.
     */
    public PointF lastTouchPoint;
    /**
     * Internal flag to enable/disable zooming
     */
    public boolean zoomEnabled;
    /**
     * Internal flag to enable/disable long press
     */
    public boolean longPressEnabled;
    public boolean mIsMeasured;
    public boolean progressiveRendering;
    public boolean isCanvasCacheEnabled;
    public boolean isRightToLeft;

    /**
     * The background color used behind the page content.
     */
    public int clientBackgroundColor;
    public int canvasWidth;
    public int canvasHeight2;
    public int tilingWidth;
    public int tilingHeight;
    public SparseArray<RectF> mPageRects;
    public SparseArray<RectF> pageRects2;
    public LayoutState docState;

    /**
     * Mutable rectangle for internal use: source region of a thumbnail bitmap.
     */
    public RectF mDrawRect;
    /**
     * Mutable rectangle for internal use: destination region on the view canvas.
     */
    public RectF dstRect;

    public OverScroller horizontalScroller;
    public PagePresentationMode presentationMode;
    public ZoomMode2 preferredViewMode;
    public ZoomMode2 currentViewMode;

    public ToolManager toolManager;
    public float canvasPointX;

    // Zoom limits and the mode they are applied in.
    public ZoomMode viewMode;
    public double minZoom;
    public double maxZoom;

    public boolean mIsLocked;

    @Override
    public void finalize()
            throws Throwable {
        super.finalize();
        // The document is closed when the view is garbage collected.
        closeDocument();
    }

    public long[] getAllCanvasPixelSizes() {
        return GetAllCanvasPixelSizes(nativeCtrl);
    }

    public double getCanvasHeight() {
        return GetCanvasHeight(nativeCtrl);
    }

    public double getCanvasWidth() {
        return GetCanvasWidth(nativeCtrl);
    }

    public int getCurCanvasId() {
        return GetCurCanvasId(nativeCtrl);
    }

    public PDFDoc getDoc() {
        return pdfDoc;
    }

    /**
     * Returns the page count of the view document.
     *
     * @return the page count.
     */
    public int getPageCount() {
        return GetPagesCount(nativeCtrl);
    }

    public int[] getVisiblePages() {
        return GetVisiblePages(nativeCtrl);
    }

    public int getColorPostProcessMode() {
        return GetColorPostProcessMode(nativeCtrl);
    }

    public ZoomMode2 getPageRefViewMode() {
        return ZoomMode2.fromValue(GetPageRefViewMode(nativeCtrl));
    }

    public ZoomMode2 getPageViewMode() {
        return ZoomMode2.fromValue(GetPageViewMode(nativeCtrl));
    }

    public ZoomMode2 getPreferredViewMode() {
        return preferredViewMode;
    }

    public boolean getProgressiveRendering() {
        return progressiveRendering;
    }

    public ToolManager getToolManager() {
        return toolManager;
    }

    public int getViewCanvasHeight() {
        return tilingHeight;
    }

    public int getViewCanvasWidth() {
        return tilingWidth;
    }

    /**
     * Get the zoom factor, or scale of the PDF canvas.
     *
     * @return the zoom factor.
     */
    public double getZoom() {
        return GetZoom(nativeCtrl);
    }

    /**
     * Change the zoom of the view.
     *
     * @param zoom the absolute zoom factor.
     * @return the result of the native zoom call.
     */
    public boolean setZoom(double zoom) {
        // The zoom is clamped before the native call. The tiling is then rebuilt and the native
        // scroll position is reapplied so that the view follows the new zoom.
        zoom = clampZoom(zoom);
        boolean result = SetZoom(nativeCtrl, zoom, false);

        updateTiling();
        scrollTo(getHorizontalScroll(), getVerticalScroll());
        return result;
    }

    /**
     * Change the zoom factor at the given point.
     *
     * @param x    the x coordinate.
     * @param y    the y coordinate.
     * @param zoom the absolute zoom factor.
     * @return the result of the native zoom call.
     */
    public boolean setZoomAt(int x, int y, double zoom) {
        zoom = clampZoom(zoom);
        boolean result = SetZoom(nativeCtrl, x, y, zoom, false);

        updateTiling();
        scrollTo(getHorizontalScroll(), getVerticalScroll());
        return result;
    }

    /**
     * Sets the zoom limits. The minimum is never negative and never above the maximum; in
     * relative mode the range always contains 1.0.
     */
    public void setZoomLimits(ZoomMode mode, double min, double max) {
        // The mode is recorded and currentViewMode is reset before the bounds are clamped.
        this.viewMode = mode;
        currentViewMode = ZoomMode2.NOT_DEFINED;
        // The order matters: first the minimum is clamped at zero, then the maximum is raised to
        // the minimum, then RELATIVE widens the range to include 1.0. Min -1 and max -2 become
        // 0..0. RELATIVE with min 2 and max 3 becomes 1..3.
        if (min < 0.0) {
            min = 0.0;
        }
        if (min > max) {
            max = min;
        }
        if (mode == ZoomMode.RELATIVE) {
            if (min > 1.0) {
                min = 1.0;
            }
            if (max < 1.0) {
                max = 1.0;
            }
        }
        this.minZoom = min;
        this.maxZoom = max;
    }

    public boolean getZoomEnabled() {
        return zoomEnabled;
    }

    /**
     * Get the current page rotation.
     *
     * @return the rotation value reported by the native control.
     */
    public int getPageRotation() {
        return GetRotation(nativeCtrl);
    }

    public int getSelectionBeginPage() {
        return GetSelectionBeginPage(nativeCtrl);
    }

    public PointF getSnappedPoint(double x, double y) {
        double[] pt = SnapToNearestInDoc(nativeCtrl, x, y);
        // The native doubles are narrowed to float.
        return new PointF((float) pt[0], (float) pt[1]);
    }

    public class Selection {
        public long handle;

        public Selection(long handle, Object ignored) {
            this.handle = handle;
        }

        public String getText() {
            return SelectionGetAsUnicode(handle);
        }

        public double[] getQuads() {
            return SelectionGetQuads(handle);
        }
    }

    public int getSelectionEndPage() {
        return GetSelectionEndPage(nativeCtrl);
    }

    /**
     * Retrieve the page box to use.
     *
     * @return the page box value reported by the native control.
     */
    public int getPageBox() {
        return GetPageBox(nativeCtrl);
    }

    public final double[] getPageRectsOnCanvas(int canvasId) {
        return GetPageRectsOnCanvas(nativeCtrl, canvasId);
    }

    /**
     * Get the background color of the view document.
     */
    public int getClientBackgroundColor() {
        return clientBackgroundColor;
    }

    /**
     * Controls the lock mode for the panning.
     */
    public boolean getDirectionalLockEnabled() {
        return mIsLocked;
    }

    /**
     * Get whether quick scale is enabled.
     */
    @TargetApi(19)
    public boolean getQuickScaleEnabled() {
        return quickScaleEnabled;
    }

    /**
     * Get the long press support.
     */
    public boolean getLongPressEnabled() {
        return longPressEnabled;
    }

    /**
     * Indicates whether the right-to-left language setting is on.
     *
     * @return true if the right-to-left language setting is on.
     */
    public boolean getRightToLeftLanguage() {
        return isRightToLeft;
    }

    /**
     * Get the current cutout at top of screen.
     *
     * @return the current cutout at top of screen.
     */
    public int getDisplayCutoutTop() {
        // Always reports no cutout.
        return 0;
    }

    /**
     * Get the current cutout at bottom of screen.
     *
     * @return the current cutout at bottom of screen.
     */
    public int getDisplayCutoutBottom() {
        return 0;
    }

    public PointF getCurrentMousePosition() {
        PointF pt;
        // The point is copied under canvasLock so that x and y come from the same update, and
        // callers cannot change lastTouchPoint through the copy.
        canvasLock.lock();
        pt = new PointF(lastTouchPoint.x, lastTouchPoint.y);
        canvasLock.unlock();
        return pt;

    }

    public Matrix getPageSlidingCanvasTransform() {
        Matrix m = new Matrix();
        // Returns a copy; changing it does not affect inverseMatrix.
        m.set(inverseMatrix);

        return m;

    }

    @Override
    public boolean isHardwareAccelerated() {
        return super.isHardwareAccelerated();
    }

    /**
     * Refills the page rectangles around the current scroll position and shifts the stored
     * tiling rectangles by the scroll offset.
     */
    public final void refreshTileRects(int Y_ANCHOR) {
        // Cleared first, so canvas ids outside the new window do not survive.
        pageRects2.clear();
        int upperBound = getScrollY() - Y_ANCHOR;
        // The query spans eleven view heights around the anchor. With scrollY 1000, anchor 0 and
        // height 500, it covers -1500..4000.
        int lowerBound = upperBound + 6 * canvasHeight2;
        double[] pageRects = getPageRects(0, upperBound - 5 * canvasHeight2, tilingWidth, lowerBound);

        // each entry holds canvas id, left, top, right, bottom
        int len = pageRects.length / 5;
        for (int i = 0; i < len; i++) {
            int startIdx = i * 5;
            int canvasId = (int) pageRects[startIdx];
            float left = (float) pageRects[startIdx + 1];
            float top = (float) pageRects[startIdx + 2];
            float right = (float) pageRects[startIdx + 3];
            float bottom = (float) pageRects[startIdx + 4];
            pageRects2.put(canvasId, new RectF(left, top, right, bottom));

        }

        // Shifts the stored rectangles in place by the current scroll. Every call adds the scroll
        // again.
        for (int i = 0; i < mPageRects.size(); i++) {
            RectF tilingRect = mPageRects.valueAt(i);
            float newLeft = tilingRect.left + getScrollX();
            float newTop = tilingRect.top + getScrollY();
            tilingRect.set(newLeft, newTop, newLeft + tilingRect.width(), newTop + tilingRect.height());
        }
    }

    public ExternalAnnotManager getExternalAnnotManager() {
        // Throws NullPointerException with this message when no manager has been set.
        Objects.requireNonNull(annotManager, "ExternalAnnotManager is not set");
        return annotManager;
    }

    /**
     * Draws the pages in the given area, either from their thumbnails or as plain rectangles.
     */
    public final void drawTiles(Canvas canvas, int scrollX, int scrollY, int offsetX, int offsetY, boolean printPrevious) {
        // pageRects holds five doubles per page: canvas id, left, top, right, bottom. A null
        // result draws nothing and leaves docState as it was.
        double[] pageRects = getPageRects(offsetX, offsetY, offsetX + canvasWidth, offsetY + canvasHeight2);
        if (pageRects == null)
            return;

        boolean drawnPreviously = false;
        // each entry holds canvas id, left, top, right, bottom
        int len = pageRects.length / 5;

        int canvasOffsetX = 0;
        int canvasOffsetY = 0;
        // Only at a page edge are pages shifted, along Y for vertical layouts and along X
        // otherwise. The cached offset is refreshed only when the canvas cache is enabled;
        // otherwise the last cached value is reused.
        if (isPageEdgeReached()) {
            if (isVerticalLayout(presentationMode)) {
                if (isCanvasCacheEnabled)
                    cachedVerticalOffset = getPageScrollOffset(getCurCanvasId());
                canvasOffsetY = cachedVerticalOffset;
            } else {
                if (isCanvasCacheEnabled)
                    cachedHorizontalOffset = getPageScrollOffset(getCurCanvasId());
                canvasOffsetX = cachedHorizontalOffset;
            }
        }

        for (int i = 0; i < len; i++) {
            int startIdx = i * 5;
            int canvasID = (int) pageRects[startIdx];

            boolean tileDrawn = false;
            if (printPrevious) {

                RectF padding = new RectF();
                Bitmap tileBmp = getRotatedThumbnail(canvasID, padding);

                if (tileBmp != null) {
                    int tileWidth = tileBmp.getWidth();
                    int tileHeight = tileBmp.getHeight();
                    float beforeScale = (float) pageRects[startIdx + 1];
                    float afterScale = (float) pageRects[startIdx + 2];
                    float beforeRotate = (float) pageRects[startIdx + 3];
                    float afterRotate = (float) pageRects[startIdx + 4];
                    float transformedWidth = beforeRotate - beforeScale;
                    float transformedHeight = afterRotate - afterScale;
                    canvas.save();
                    try {
                        // The clip keeps each thumbnail inside its own page rectangle, so
                        // neighbouring pages do not overlap.
                        canvas.clipRect(beforeScale + canvasOffsetX, afterScale + canvasOffsetY,
                                beforeRotate + canvasOffsetX, afterRotate + canvasOffsetY, Region.Op.INTERSECT);
                        float paddingLeft = padding.left;
                        float paddingRight = padding.right;
                        float paddingTop = padding.top;
                        float paddingBottom = padding.bottom;
                        // The padding is spread over the page rectangle, so l and r (and t and b)
                        // may lie outside it. The page width and height each get their own scale.
                        float theScale = transformedWidth / (tileWidth + paddingLeft + paddingRight);
                        float l = beforeScale - paddingLeft * theScale;
                        float r = beforeRotate + paddingRight * theScale;
                        theScale = transformedHeight / (tileHeight + paddingTop + paddingBottom);
                        float t = afterScale - paddingTop * theScale;
                        float b = afterRotate + paddingBottom * theScale;
                        float theWidth = r - l;
                        float theHeight = b - t;
                        // This intersects the padded page with the visible window starting at
                        // scrollX/scrollY, so only the visible part of the bitmap is sampled.
                        float ll = Math.max(scrollX, l);
                        float tt = Math.max(scrollY, t);
                        float rr = Math.min(scrollX + canvasWidth, r);
                        float bb = Math.min(scrollY + canvasHeight2, b);
                        // Maps the visible window back into thumbnail pixels. With no padding, a
                        // page spanning 0..200, a 100 px wide thumbnail and scrollX 50, x11thumb
                        // is 50 / 200 * 100 = 25.
                        float x11thumb = (ll - l) / theWidth * tileWidth;
                        float y11thumb = (tt - t) / theHeight * tileHeight;
                        float x22thumb = (rr - l) / theWidth * tileWidth;
                        float y22thumb = (bb - t) / theHeight * tileHeight;
                        this.mDrawRect.set(x11thumb, y11thumb, x22thumb, y22thumb);
                        this.dstRect.set(ll + canvasOffsetX, tt + canvasOffsetY,
                                rr + canvasOffsetX, bb + canvasOffsetY);
                        this.pageMatrix.setRectToRect(this.mDrawRect, this.dstRect, Matrix.ScaleToFit.CENTER);
                        // Filtering is on only for this scaled draw. It is turned off again
                        // because the same paint fills the plain page rectangles.
                        this.pagePaint.setFilterBitmap(true);
                        canvas.drawBitmap(tileBmp, this.pageMatrix, pagePaint);
                        this.pagePaint.setFilterBitmap(false);

                        if (debugEnabled) {
                            canvas.drawRect(this.dstRect, highlightPaint2);
                        }
                        tileDrawn = true;
                    } finally {
                        // The restore is in finally, so the clip is removed even when drawing
                        // throws.
                        canvas.restore();
                    }
                }

            } else {
                tileDrawn = false;
            }
            if (!tileDrawn) {
                float beforeScale = (float) pageRects[startIdx + 1];
                float afterScale = (float) pageRects[startIdx + 2];
                float beforeRotate = (float) pageRects[startIdx + 3];
                float afterRotate = (float) pageRects[startIdx + 4];
                beforeScale += canvasOffsetX;
                afterScale += canvasOffsetY;
                beforeRotate += canvasOffsetX;
                afterRotate += canvasOffsetY;
                canvas.drawRect(beforeScale, afterScale, beforeRotate, afterRotate, pagePaint);


                // docState is shown and bounded only when its canvas was drawn as a plain
                // rectangle in this pass. In every other case it is marked hidden below.
                if (canvasID == docState.canvasId) {
                    LayoutState.setShown(docState, true);
                    LayoutState.setBounds(docState, beforeScale, afterScale, beforeRotate, afterRotate);
                    drawnPreviously = true;
                }
            }

        }
        if (drawnPreviously == false) {
            LayoutState.setShown(docState, false);
        }

    }

    /**
     * @return the presentation (layout) mode.
     */
    public PagePresentationMode getPagePresentationMode() {
        // Vertical layouts are kept on the Java side
        if (presentationMode != null && (presentationMode == PagePresentationMode.SINGLE_VERT
                || presentationMode == PagePresentationMode.FACING_VERT
                || presentationMode == PagePresentationMode.FACING_COVER_VERT)) {
            return presentationMode;
        }

        // Otherwise ask the native control
        return PagePresentationMode.fromValue(GetPagePresentationMode(nativeCtrl));
    }

    /**
     * @return the canvas id at the vertical middle of the view.
     */
    public final int getCurrentPageNumber() {
        int site;
        // When the view and tiling heights differ and the cache is off, the cached vertical offset
        // replaces the scroll.
        if (canvasHeight2 != tilingHeight && !isCanvasCacheEnabled) {
            site = cachedVerticalOffset2;
        } else {
            site = getScrollY();
        }

        // Looks up the page at the vertical middle of the view. Scroll 1200 with height 800
        // queries 1600.
        site += canvasHeight2 / 2;
        return getCanvasIdAt(site);
    }

    /**
     * <p>
     * Provides the annotations in the specified area.
     * </p>
     *
     * @param x1 the x-coordinate of the first corner of the rectangle.
     * @param y1 the y-coordinate of the first corner of the rectangle.
     * @param x2 the x-coordinate of the opposite corner of the rectangle.
     * @param y2 the y-coordinate of the opposite corner of the rectangle.
     * @return The {@link Annot}s occurring at the provided coordinates.
     */
    public ArrayList<Annot> getAnnotationsInRect(int x1, int y1, int x2, int y2) {
        ArrayList<Annot> annots = new ArrayList<Annot>();
        // Native or construction failures are swallowed. The result may then be empty or hold only
        // the annotations added before the failure.
        try {
            long[] nativeAnnots = GetAnnotationListAt(nativeCtrl, x1, y1, x2, y2);
            for (long nativeAnnot : nativeAnnots) {
                annots.add(new Annot(nativeAnnot, this));
            }
        } catch (Exception ex) {
        }
        return annots;
    }

    /**
     * <p>
     * Provides the annotations on the specified page.
     * </p>
     *
     * @param pageNumber the page number for the provided annotations.
     * @return The {@link Annot}s on the specified page.
     */
    public ArrayList<Annot> getAnnotationsOnPage(int pageNumber) {
        ArrayList<Annot> annots = new ArrayList<Annot>();
        try {
            long[] nativeAnnots = GetAnnotationsOnPage(nativeCtrl, pageNumber);
            for (long nativeAnnot : nativeAnnots) {
                annots.add(new Annot(nativeAnnot, this));
            }
        } catch (Exception ex) {
        }
        return annots;
    }

    /*
     * Returns the page numbers shown together with the given page
     */
    public final ArrayList<Integer> getPageNumbersToShow(int pageNum) {
        ArrayList<Integer> pageNums = new ArrayList<Integer>();
        // The presentation mode may be fetched from native on each comparison. The continuous
        // modes SINGLE_CONT, FACING_CONT and FACING_COVER_CONT fall through and return an empty
        // list.
        if (getPagePresentationMode() == PagePresentationMode.SINGLE ||
                getPagePresentationMode() == PagePresentationMode.SINGLE_VERT) {
            // Clamped to 1..page count. With zero pages this still yields [1].
            pageNums.add(Math.max(1, Math.min(pageNum, getPageCount())));
        } else if (getPagePresentationMode() == PagePresentationMode.FACING ||
                getPagePresentationMode() == PagePresentationMode.FACING_COVER ||
                getPagePresentationMode() == PagePresentationMode.FACING_VERT ||
                getPagePresentationMode() == PagePresentationMode.FACING_COVER_VERT) {
            int rightPage = Math.max(1, Math.min(pageNum, getPageCount()));
            pageNums.add(rightPage);
            // The left page is the one before. With pageNum 5 the result is [4, 5]. With pageNum 1
            // both pages clamp to 1, so only [1] is returned.
            int leftPage = Math.max(1, Math.min(pageNum - 1, getPageCount()));
            if (leftPage != rightPage) {
                pageNums.add(0, leftPage);
            }
        }
        return pageNums;
    }

    public static final class FindTextHandler extends Handler {

        public final WeakReference<PDFViewCtrl> ctrlRef;

        public FindTextHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message message) {
            final PDFViewCtrl ctrl = ctrlRef.get();
            if (null != ctrl && null != ctrl.findTextOverlay) {
                // The progress fraction is scaled to a percentage and truncated. A negative value
                // skips the overlay check.
                int progress = (int) ((float) GetFindTextProgress(ctrl.nativeCtrl) * 100);
                if (progress >= 0) {
                    Objects.requireNonNull((FindTextOverlay) ctrl.findTextOverlay);
                }
            }
        }
    }

    /*
    Determines whether we should draw pages and annotations
     */
    public final boolean showPages() {
        // Pages are drawn only after measuring, and never in facing mode.
        return mIsMeasured && !isFacingMode();
    }

    public final void drawPageItem(Canvas canvas, PageItem item, int offsetX, int offsetY) {
        // position of this item's rect relative to the visible canvas

        Paint paint = pagePaint;
        // This is the visible rectangle expressed inside the item's own bitmap. It is the source
        // region for drawBitmap.
        int dx = mVisibleRect.left - item.offsetX;
        int dy = mVisibleRect.top - item.offsetY;
        clipRect.set(dx, dy, dx + mVisibleRect.width(), dy + mVisibleRect.height());

        // absolute position of the visible rect on the view
        int ax = clipBounds.left + mVisibleRect.left + offsetX;
        int ay = clipBounds.top + mVisibleRect.top + offsetY;
        // kind 0 is a thumbnail, kind 1 a page tile
        if (item.kind == 1) {
            // Only page tiles (kind 1) carry an extra shift. Thumbnails are placed without it.
            ax += item.shiftX;
            ay += item.shiftY;
        }
        mViewClip.set(ax, ay, ax + mVisibleRect.width(), ay + mVisibleRect.height());

        boolean drawn = false;

        if (item.kind == 1) {

            if (item.highlighted) {
                paint = mPageFillPaint;
            }

            // without a bitmap, render the page region straight into the view canvas
            if (item.bitmap == null) {
                double zoom = getZoom();
                int x = clipBounds.left + item.offsetX + offsetX;
                int y = clipBounds.top + item.offsetY + offsetY;
                mViewClip.set(x, y, x + item.width, y + item.height);

                canvas.save();
                try {
                    canvas.clipRect(mViewClip);
                    item.renderer.draw(canvas, x, y, zoom, zoom, zoom, zoom);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    canvas.restore();
                }
                drawn = true;
            }
        }

        if (!drawn) {
            canvas.drawBitmap(item.bitmap, clipRect, mViewClip, paint);
        }

        if (debugEnabled) {
            if (item.kind == 0) {
                String text = String.valueOf(item.id) + "-" + "t";
                canvas.drawText(text, mViewClip.left, mViewClip.bottom, backgroundPaint);
                canvas.drawRect(mViewClip, annotPaint);
                canvas.drawLine(mViewClip.left, mViewClip.top, mViewClip.right, mViewClip.bottom, highlightPaint);
                canvas.drawRect(mViewClip, highlightPaint);
            } else if (item.kind == 1) {
                Paint p = drawn ? gridPaint : annotPaint2;
                canvas.drawRect(mViewClip, p);
            }
        }
    }

    public final OverScroller getActiveScroller() {
        // Vertical layouts scroll with the vertical scroller; every other mode uses the horizontal
        // one.
        if (isVerticalLayout(presentationMode)) {
            return this.verticalScroller;
        } else {
            return this.horizontalScroller;
        }
    }

    /**
     * Smart zoom to the specified point.
     *
     * @param x the x coordinate.
     * @param y the y coordinate.
     * @return the result of the native smart zoom call, false if it failed.
     */
    public boolean smartZoomAt(int x, int y) {
        // Rendering is cancelled before zooming. On failure or on an exception, a new render is
        // requested so that the view does not stay unrendered.
        this.cancelRendering();
        boolean blockSucceeds = false;
        try {
            blockSucceeds = SmartZoom(nativeCtrl, x, y);
            if (blockSucceeds) {
                updateTiling();
                scrollTo(getHorizontalScroll(), getVerticalScroll());
            } else {
                this.requestRenderSafe();
            }
        } catch (Exception ignored) {
            this.requestRenderSafe();
        }

        return blockSucceeds;
    }

    /**
     * Zooms at the given screen point, converted to canvas coordinates first.
     */
    public final boolean zoomAtScreenPoint(float x, float y, double zoom) {
        // screenToCanvas stores its result in canvasPointX/canvasPointY, so it must run before
        // those fields are read. The point is truncated to int.
        screenToCanvas(x, y);
        mPageIndices.clear();
        zoom = clampZoom(zoom);
        boolean result = SetZoom(nativeCtrl, (int) canvasPointX, (int) canvasPointY, zoom, false);

        updateTiling();
        scrollTo(getHorizontalScroll(), getVerticalScroll());
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        ToolManager manager = toolManager;
        if (manager != null) {
            manager.onConfigurationChanged(configuration);
        }
    }

}
