package com.soldebex.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import app.ui.render.TileManager;
import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;
import com.soldebex.sdf.ObjSet;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class PDFViewCtrl extends ViewGroup {
    public static final String TAG = PDFViewCtrl.class.getName();
    public static boolean debugEnabled = false;
    public static boolean debugTrace = false;
    public static int defaultSpacing = 2;
    public boolean renderOnUnlock;
    public ArrayList<RenderListener> mAreaListeners;
    public float mFocusX;
    public float mFocusY;
    public ViewEventListener eventListener;
    public float mAnchorScreenY;
    public boolean isScaleBegin;
    public boolean isScaleEnd;
    public float mAnchorPageX;
    public float mAnchorPageY;
    public int mAnchorPage;
    public int mAnchorPage2;
    public float mScaleFactor;
    public Thread findThread;
    public Bitmap mBitmap;
    public PointF lastTouchPoint;
    public boolean hitMinZoom;
    public boolean hitMaxZoom;
    public ArrayList<CanvasSizeListener> canvasSizeListeners;
    public CopyOnWriteArrayList<DocumentEventListener> downloadListeners;
    public boolean docOpening;
    public PointF lastTouchPoint2;
    public int tilingWidth;
    public int tilingHeight;
    public int horizontalPageOffset;
    public int horizontalOffset;
    public RectF mViewRect;
    public boolean isPaused;
    public boolean continuousScrolling;
    public SparseIntArray mPageOffsetCache;
    public SparseIntArray mPageSizeCache;
    public boolean layoutDirty;
    public final ProgressiveRenderHandler renderHandler;
    public final RenderingFinishedHandler renderingFinishedHandler;
    public final CallbackHandler callbackHandler;
    public final PageChangeHandler pageChangeHandler;
    public final UpdateHandler updateHandler;
    public final DeferredLayoutHandler deferredLayoutHandler;
    public final DocumentHandler mDocumentHandler;
    public final SingleTapHandler singleTapHandler;
    public final CustomEventHandler customEventHandler;
    public final ActionCompletedHandler actionCompletedHandler;
    public final AnimationHandler animationHandler;
    public final DownloadEventHandler downloadEventHandler;
    public final PageRenderHandler pageRenderHandler;
    public final StringMessageHandler stringMessageHandler;
    public final FindTextHandler findTextHandler;
    public int mGestureState;
    public boolean isDoubleTapZoom;
    public boolean isDragging;
    public boolean isScrolling;
    public boolean isFlinging;
    public boolean isAnimating;
    public boolean isRendering;
    public int mPageSpacing;
    public int findTextCount;
    public boolean findCanceled;
    public CopyOnWriteArrayList<DocumentDownloadListener> downloadEventListeners;
    public double minZoom;
    public double maxZoom;
    public ZoomLimitMode zoomLimitMode;
    public double minReferenceZoom;
    public double maxReferenceZoom;
    public double minReferenceZoomCont;
    public double maxReferenceZoomCont;
    public Paint annotPaint;
    public PDFDoc pdfDoc;
    public TileManager tileManager;
    public Matrix pageMatrix;
    public Matrix inverseMatrix;
    public android.graphics.Rect mClipRect;
    public boolean isTiling;
    public int canvasBufferCount;
    public CanvasRenderer mRenderer;
    public long nativeCtrl;

    public static final class CustomEventHandler extends Handler {
        /**
         * Held weakly so that queued messages do not keep the view alive. If the view is gone,
         * messages are dropped.
         */
        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null) {
                ViewEventListener listener = ctrl.eventListener;
                if (listener != null) {
                    // The message content is not forwarded; the listener always receives null.
                    listener.onCustomEvent(null);
                }
            }
        }

        public CustomEventHandler(PDFViewCtrl owner) {
            ctrlRef = new WeakReference<>(owner);
        }
    }

    public static class HttpRequestOptions {
        public ObjSet objSet;
        public Obj options;

        public HttpRequestOptions() {
            try {
                if (false) {
                    throw (PDFNetException) null;
                }
                // objSet is assigned before createObj runs. If createObj throws, objSet is set and
                // options stays null.
                options = (objSet = new ObjSet()).createObj();
            } catch (PDFNetException e) {
                System.err.println("Error Occurred when creating HTTPRequestOptions.");
            }
        }
    }

    public interface ViewerCallback {}

    public interface CanvasSizeListener {
        void onCanvasSizeChanged();
    }

    public interface RenderListener {
        void onAreaChanged(int page_num, int[] qps, int num_elms, int id);
    }

    public interface DocumentEventListener {
        void onDownloadStatus(DownloadEvent status, int progress);
    }

    public interface DocumentDownloadListener {
        void onDownloadEvent(RequestType request, int page_num, int num_pages, int doc_page_count, String message);
    }

    public enum RequestType {
        PAGE(0),
        THUMB(1),
        NAMED_DESTS(2),
        OUTLINE(3),
        FINISHED(4),
        FAILED(5),
        OPENED(6);

        /**
         * Maps the native int to its constant. A lookup of an unknown value returns null.
         */
        public static SparseArray<RequestType> byValue;
        public final int value;

        static {
            byValue = new SparseArray<>(7);
            for (RequestType e : values()) {
                byValue.put(e.value, e);
            }
        }

        RequestType(int v) {
            value = v;
        }
    }

    public enum ZoomLimitMode {
        ABSOLUTE(1),
        RELATIVE(2),
        NONE(3);

        ZoomLimitMode(int value) {}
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

        public static SparseArray<PagePresentationMode> valueMap;
        public final int value;

        static {
            valueMap = new SparseArray<>(9);
            for (PagePresentationMode e : values()) {
                valueMap.put(e.value, e);
            }
        }

        PagePresentationMode(int value) { this.value = value; }

        /**
         * Returns null for values outside 1 to 9.
         */
        public static PagePresentationMode fromValue(int value) {
            return valueMap.get(value);
        }
    }

    public enum ZoomMode2 {
        FIT_PAGE(0),
        FIT_WIDTH(1),
        FIT_HEIGHT(2),
        ZOOM(3),
        NOT_DEFINED(-1);

        public static SparseArray<ZoomMode2> byValue;
        public final int value;

        static {
            byValue = new SparseArray<>(5);
            for (ZoomMode2 mode : values()) {
                byValue.put(mode.value, mode);
            }
        }

        ZoomMode2(int value) {
            this.value = value;
        }

        /**
         * Returns null for unknown values. NOT_DEFINED is stored under key -1.
         */
        public static ZoomMode2 fromValue(int value) {
            return byValue.get(value);
        }
    }

    public static native void OnSize(long dc, int width, int height, int canvas_id, boolean force);

    public static native void OpenURL(long dc, String url, String cache_file_path, String cache_filename, long footprint);

    public static native void OpenUniversalDocumentNoDoc(long dc, long native_document);

    public static native void PrepareAnnotsForMouse(long dc, int page_num, double pageX, double pageY);

    public static native void PrepareWords(long dc, int page_num);

    public static native void PurgeMemory(long dc);

    public static native String Redo(long dc);

    public static native void RefreshAndUpdate(long dc, long old_doc_handle);

    public static native void RequestRender(long dc);

    public static native void RotateClockwise(long dc);

    public static native void RotateCounterClockwise(long dc);

    public static native boolean Select(long dc, double x1, double y1, double x2, double y2);

    public static native boolean SelectByRect(long dc, double x1, double y1, double x2, double y2);

    public static native boolean SelectBySelection(long dc, long selection);

    public static native boolean SelectByStructWithSmartSnapping(long dc, double x1, double y1, double x2, double y2);

    public static native String SelectionGetAsUnicode(long selectionHandle);

    public static native double[] SelectionGetQuads(long selectionHandle);

    public static native void SetAntiAliasing(long dc, boolean is_anti_aliasing);

    public static native void SetBackgroundColor(long dc, byte r, byte g, byte b, byte a);

    public static native void SetCaching(long dc, boolean is_caching);

    public static native void SetColorPostProcessColors(long dc, int text_color,
                                                        int background_color);

    public static native void SetColorPostProcessMapFile(long dc, long map_file);

    public static native void SetColorPostProcessMode(long dc, int mode);

    public static native boolean SetCurrentPage(long dc, int page_num);

    public static native void SetDefaultPageColor(long dc, byte r, byte g, byte b);

    public static native void SetDevicePixelDensity(long dc, double scale_x, double scale_y);

    public static native void SetDoc(long dc, long doc_handle);

    public static native void SetDrawAnnotations(long dc, boolean is_enabled);

    public static native void SetFieldHighlightColor(long dc, long rgba);

    public static native void SetGamma(long dc, double gamma);

    public static native void SetHighlightFields(long dc, boolean show_field_border);

    public static native void SetHorizontalAlign(long dc, int page_number);

    public static native void SetImageSmoothing(long dc, boolean enable_smoothing);

    public static native long SetJavaScriptEventCallback(long dc, JavaScriptEventProc cb, Object data);

    public static native void SetMemInfo(long dc, double mem_budget_kb, double max_tile);

    public static native void SetOCGContext(long dc, long ctx_handle);

    public static native void SetOverprint(long dc, int op_code);

    public static native void SetPageBorderVisibility(long dc, boolean visible);

    public static native void SetPageBox(long dc, int page_box);

    public static native void SetPagePresentationMode(long dc, int pagePresentationMode);

    public static native void SetPageRefViewMode(long dc, int pagePresentationMode);

    public static native void SetPageSpacing(long dc, int h_pixels, int v_pixels,
                                             int h_line_pixels, int v_line_pixels);

    public static native void SetPageTransparencyGrid(long dc, boolean is_enabled);

    public static native void SetPageViewMode(long dc, int pagePresentationMode);

    public static native void SetPathHinting(long dc, boolean mode);

    public static native void SetRequiredFieldBorderColor(long dc, long rgba);

    public static native void SetRightToLeftLanguage(long dc, boolean enabled);

    public static native void SetSignatureHighlightColor(long dc, long rgba);

    public static native void SetTextSelectionMode(long dc, int mode);

    public static native void SetUrlExtraction(long dc, boolean urlExtraction);

    public static native void SetVerticalAlign(long dc, int page_number);

    public static native boolean SetZoom(long dc, double zoom, boolean center);

    public static native boolean SetZoom(long dc, int x, int y, double zoom, boolean center);

    public static native void SetupThumbnails(long dc, boolean need_thumbnail,
                                              boolean cache_thumb, boolean disable_embedded_thumbs,
                                              int thumb_draw_mode, long color_post_process, double gamma);

    public static native void ShowAnnotation(long dc, long annot_handle);

    public static native boolean SmartZoom(long dc, int x, int y);

    public static native double[] SnapToNearestInDoc(long dc, double x, double y);

    public static native void TakeSnapshot(long dc, String path);

    public static native String Undo(long dc);

    public static native void Update(long dc, long annot_handle);

    public static native void Update(long dc, long annot_handle, int page_number);

    public static native void Update(long dc, boolean force_rendering);

    public static native void UpdateField(long dc, long field);

    public static native void UpdatePageLayout(long dc);

    public static native boolean WereAnnotsForMousePrepared(long dc, int page_num);

    public static native boolean WereWordsPrepared(long dc, int page_num);

    // Line number of a caller further up the stack, when stack tracing is on
    public static int getCallerLine(boolean add) {
        if (debugTrace) {
            // With add false the frame one further up is reported. An index past the end of the
            // stack is pulled back to the last usable frame.
            int i = (add) ? 0 : 1;
            StackTraceElement[] traces = Thread.currentThread().getStackTrace();
            int spacing = defaultSpacing;
            if (spacing + i >= traces.length) {
                i = traces.length - 1 - spacing;
            }
            return traces[spacing + i].getLineNumber();
        }
        // Always 0 when debugTrace is off.
        return 0;
    }

    public static void callSuperScrollTo(PDFViewCtrl ctrl, int x, int y) {
        ctrl.superScrollTo(x, y);
    }

    public static boolean isVerticalLayout(PagePresentationMode viewMode) {
        return (viewMode == PagePresentationMode.SINGLE_VERT
                || viewMode == PagePresentationMode.FACING_VERT
                || viewMode == PagePresentationMode.FACING_COVER_VERT);
    }

    /**
     * Reads in 1024-byte chunks until end of stream. The stream is left open for the caller.
     */
    public static byte[] readAllBytes(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int r;
        while ((r = is.read(buff)) != -1) {
            bos.write(buff, 0, r);
        }
        return bos.toByteArray();
    }

    public void addRenderListener(RenderListener listener) {
        // Created on first use. A listener already present is not added twice.
        if (mAreaListeners == null) {
            mAreaListeners = new ArrayList<>();
        }
        if (!mAreaListeners.contains(listener)) {
            mAreaListeners.add(listener);
        }
    }

    public void addDocumentEventListener(DocumentEventListener listener) {
        if (downloadListeners == null) {
            // Copy-on-write list, so listeners may be added or removed while notifications
            // iterate.
            downloadListeners = new CopyOnWriteArrayList<>();
        }
        if (!downloadListeners.contains(listener)) {
            downloadListeners.add(listener);
        }
    }

    public final void cancelAllAndClose() {
        try {
            // Download listeners hear FAILED with "cancelled" before the document is closed, only
            // while an open is in progress.
            if (docOpening) {
                CopyOnWriteArrayList<DocumentDownloadListener> listeners = this.downloadEventListeners;
                if (listeners != null) {
                    for (DocumentDownloadListener listener : listeners) {
                        listener.onDownloadEvent(RequestType.FAILED, 0, 0, 0, "cancelled");
                    }
                }
                CloseDoc(nativeCtrl);
                docOpening = false;
            }
            // Any exception is swallowed, and the steps after the failing one do not run.
            cancelAllThumbRequests();
            cancelRendering();
            cancelFindText();
            notifyClose();
            removeAllHandlerMessages();
        } catch (Exception e) {}
    }

    // Clamps a zoom value to the configured minimum and maximum
    public final double clampZoom(double zoom) {
        ZoomLimitMode mode = this.zoomLimitMode;
        if (mode == ZoomLimitMode.NONE) {
            return zoom;
        }
        double min;
        double max;
        if (mode == ZoomLimitMode.RELATIVE) {
            if (continuousScrolling) {
                min = minZoom * minReferenceZoomCont;
                max = maxZoom * maxReferenceZoomCont;
            } else {
                min = minZoom * minReferenceZoom;
                max = maxZoom * maxReferenceZoom;
            }
        } else {
            min = minZoom;
            max = maxZoom;
        }
        // A negative bound disables that side. In RELATIVE mode, minZoom 0.5 with minReferenceZoom
        // 2.0 gives min 1.0. Hitting min sets zoom to min, and the max check below then runs on
        // that raised value.
        if (min >= 0.0 && zoom < min) {
            if (debugEnabled) {
                Log.d(TAG, "scale: hit MIN_ZOOM");
            }
            hitMinZoom = true;
            zoom = min;
        } else {
            hitMinZoom = false;
        }
        if (max >= 0.0 && zoom > max) {
            if (debugEnabled) {
                Log.d(TAG, "scale: hit MAX_ZOOM");
            }
            hitMaxZoom = true;
        } else {
            hitMaxZoom = false;
            max = zoom;
        }
        return max;
    }

    public boolean isContinuousLayout(PagePresentationMode viewMode) {
        // The vertical modes are not counted as continuous here.
        return viewMode == PagePresentationMode.SINGLE_CONT
                || viewMode == PagePresentationMode.FACING_CONT
                || viewMode == PagePresentationMode.FACING_COVER_CONT;
    }

    public boolean isThereTextInRect(double x1, double y1, double x2, double y2) {
        try {
            return IsThereTextInRect(nativeCtrl, x1, y1, x2, y2);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void handleCanvasSizeChanged() {
        layoutDirty = false;
        // Cached offsets and sizes depend on the canvas size, so they are dropped before the new
        // tiling region is read.
        mPageOffsetCache.clear();
        mPageSizeCache.clear();
        tilingWidth = GetTilingRegionWidth(nativeCtrl);
        tilingHeight = GetTilingRegionHeight(nativeCtrl);
        tileManager.resetCanvas(getCurCanvasId());
        mRenderer.reset();
        // In continuous mode the scroll correction is skipped while zooming.
        if (!continuousScrolling || !isZooming()) {
            updateScrollAfterResize();
        }
        // Listeners are called last, after all canvas state is reset.
        ArrayList<CanvasSizeListener> listeners = this.canvasSizeListeners;
        if (listeners != null) {
            for (CanvasSizeListener listener : listeners) {
                listener.onCanvasSizeChanged();
            }
        }
    }

    public void cancelAllThumbRequests() {
        long dc = nativeCtrl;
        // A handle of 0 means the native control is gone, so the call is skipped.
        if (dc != 0L) {
            CancelAllThumbRequests(dc);
        }
    }

    public final void removeAllHandlerMessages() {
        renderingFinishedHandler.removeCallbacksAndMessages(null);
        pageChangeHandler.removeCallbacksAndMessages(null);
        mDocumentHandler.removeCallbacksAndMessages(null);
        deferredLayoutHandler.removeCallbacksAndMessages(null);
        updateHandler.removeCallbacksAndMessages(null);
        singleTapHandler.removeCallbacksAndMessages(null);
        customEventHandler.removeCallbacksAndMessages(null);
        findTextHandler.removeCallbacksAndMessages(null);
        actionCompletedHandler.removeCallbacksAndMessages(null);
        animationHandler.removeCallbacksAndMessages(null);
        callbackHandler.removeCallbacksAndMessages(null);
        downloadEventHandler.removeCallbacksAndMessages(null);
        pageRenderHandler.removeCallbacksAndMessages(null);
        stringMessageHandler.removeCallbacksAndMessages(null);
    }

    public void cancelFindText() {
        synchronized (this) {
            // Only acts while a search is counted as running. Synchronised on the view, so the
            // count and findCanceled change together.
            if (findTextCount > 0) {
                Thread thread = this.findThread;
                if (thread != null) {
                    thread.interrupt();
                }
                // Drops result messages of what 0 that are already queued, so no stale results
                // arrive after cancelling.
                findTextHandler.removeMessages(0);
                CancelFindText(nativeCtrl);
                findCanceled = true;
            }
        }
    }

    // Scrolls vertically so the anchor page point lands back on its screen position
    public final void scrollToAnchor() {
        // Example: the anchor was at screen Y 300 and is now at 340, so this scrolls down by 40.
        // The float result truncates toward zero.
        scrollBy(0, (int) ((float) convPagePtToScreenPt(mAnchorPageX, mAnchorPageY, mAnchorPage)[1] - mAnchorScreenY));
    }

    public void cancelRendering() {
        // Only what 0 messages are dropped here. renderHandler is not among the handlers cleared
        // in removeAllHandlerMessages.
        renderHandler.removeMessages(0);
        long dc = nativeCtrl;
        if (dc != 0L) {
            try {
                // Failures while cancelling are ignored.
                CancelRendering(dc);
            } catch (Exception e) {}
        }
    }

    public void notifyClose() {
        ViewEventListener listener = eventListener;
        if (listener != null) {
            listener.onClose();
        }
    }

    public final native long[] PDFViewCtrlCreate(RenderCallback cb);

    public double[] convPagePtToCanvasPt(double x, double y, int pageNum) {
        return ConvPagePtToCanvasPt(nativeCtrl, x, y, pageNum);
    }

    public double[] convPagePtToScreenPt(double x, double y, int pageNum) {
        return ConvPagePtToScreenPt(nativeCtrl, x, y, pageNum);
    }

    public double[] convScreenPtToPagePt(double x, double y) {
        return ConvScreenPtToPagePt(nativeCtrl, x, y, -1);
    }

    public final int getHScrollPos() {
        // Adding 0.5 before the cast rounds non-negative positions half up: 12.5 gives 13, and
        // 12.4 gives 12. Negative values truncate toward zero.
        return (int) (GetHScrollPos(nativeCtrl) + 0.5);
    }

    public double[] convScreenPtToPagePt(double x, double y, int pageNum) {
        return ConvScreenPtToPagePt(nativeCtrl, x, y, pageNum);
    }

    public void pause() {
        // Set before closing, so requestRendering does nothing from here on.
        isPaused = true;
        ViewEventListener listener = eventListener;
        if (listener != null) {
            listener.onPause();
        }
        cancelAllAndClose();
    }

    // Rebuilds the on-screen rectangles of the pages around the visible area
    public final void updatePageRects(int offset) {
        mPageRects.clear();
        int top = getScrollY() - offset;
        int height = canvasHeight;
        // Queries from five screen heights above the visible top to six below it. With top 1000
        // and height 800 the region is y -3000 to 5800.
        double[] rects = getPageRectsInRegion(0.0, top - height * 5, tilingWidth, height * 6 + top);
        // Each record is five doubles: page, x1, y1, x2, y2. Integer division ignores a trailing
        // partial record.
        int count = rects.length / 5;
        boolean vertical = isVerticalLayout(mPresentationMode);
        int offsetY;
        int offsetX;
        if (vertical) {
            if (continuousScrolling) {
                cachedVerticalOffset = getPageScrollOffset(getCurCanvasId());
            }
            // The offset is added only at a page edge. Otherwise the rectangles are placed purely
            // by scroll position.
            if (isPageEdgeReached()) {
                offsetY = cachedVerticalOffset;
                offsetX = 0;
            } else {
                offsetX = 0;
                offsetY = 0;
            }
        } else {
            if (continuousScrolling) {
                horizontalPageOffset = getPageScrollOffset(getCurCanvasId());
            }
            if (isPageEdgeReached()) {
                offsetX = horizontalPageOffset;
                offsetY = 0;
            } else {
                offsetX = 0;
                offsetY = 0;
            }
        }
        for (int i = 0; i < count; i++) {
            int base = i * 5;
            int page = (int) rects[base];
            float x1 = (float) rects[base + 1];
            float y1 = (float) rects[base + 2];
            float x2 = (float) rects[base + 3];
            float y2 = (float) rects[base + 4];
            SparseArray<RectF> pageRects = mPageRects;
            float dx = offsetX;
            float dy = offsetY;
            // Converts canvas coordinates to view coordinates by subtracting the scroll and adding
            // the edge offset. A later record for the same page replaces an earlier one.
            pageRects.put(page,
                    new RectF(x1 - getScrollX() + dx, y1 - getScrollY() + dy, x2 - getScrollX() + dx,
                    y2 - getScrollY() + dy));
        }
    }

    public final int getVScrollPos() {
        return (int) (GetVScrollPos(nativeCtrl) + 0.5);
    }

    public void docLock(boolean cancelThreads) throws PDFNetException {
        long dc = nativeCtrl;
        // Throws once the native control is destroyed, instead of calling with a zero handle.
        if (dc == 0L) {
            throw new PDFNetException("", 0L, "PDFViewCtrl.java", "docLock", "PDFViewCtrl is destroyed");
        }
        // Remembered so that docUnlock requests a render once the lock is released.
        renderOnUnlock = cancelThreads;
        DocLock(dc, cancelThreads);
    }

    public void removeDocumentEventListener(DocumentEventListener listener) {
        CopyOnWriteArrayList<DocumentEventListener> listeners = this.downloadListeners;
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * The unlock runs only if the lock was actually taken. A failure in docLock itself is rethrown
     * without unlocking.
     */
    public void docLock(boolean cancelThreads, Task task) throws PDFNetException {
        boolean locked = false;
        try {
            docLock(cancelThreads);
            locked = true;
            task.run();
        } catch (Throwable e) {
            if (locked) {
                docUnlock();
            }
            throw e;
        }
        // Reached only when the task completes normally.
        docUnlock();
    }

    public void requestRendering() {
        long dc = nativeCtrl;
        // Does nothing after pause() or destroy.
        if (dc != 0L && !isPaused) {
            try {
                RequestRender(dc);
            } catch (Exception e) {
                Log.e("PDFNet", "RR1 " + e.getMessage());
                // Retries exactly once after reinitialising. A second failure is only logged, and
                // only when it carries a message.
                reinitRendering();
                try {
                    RequestRender(nativeCtrl);
                } catch (Exception e2) {
                    if (e2.getMessage() != null) {
                        Log.e("PDFNet", "RR2 " + e2.getMessage());
                    }
                }
            }
        }
    }

    public final double applyMinZoomRatio(double zoom) {
        double min = this.mZoomRatio;
        // Floors the zoom at mZoomRatio. With a ratio of 0.8, 0.5 becomes 0.8 and 1.2 is
        // unchanged.
        if (zoom < min) {
            return min;
        }
        return zoom;
    }

    public void docLockRead() {
        try {
            long dc = nativeCtrl;
            if (dc == 0L) {
                throw new PDFNetException("", 0L, "PDFViewCtrl.java", "docLockRead", "PDFViewCtrl is destroyed");
            }
            DocLockRead(dc);
        } catch (Throwable t) {
            // Rethrows checked exceptions, including the destroyed-view one, without a throws
            // clause.
            throw sneakyThrow(t);
        }
    }

    public final int getCenterCanvasId() {
        // When the canvas is narrower or wider than the tiling region outside continuous mode, the
        // cached horizontal offset replaces scrollX. The centre is half the canvas width past that
        // offset.
        int x = canvasWidth != tilingWidth && !continuousScrolling ? cachedHorizontalOffset : getScrollX();
        return getCanvasIdAt(canvasWidth / 2 + x);
    }

    public final float dpToPx(float dp) {
        // With a density of 2.0, 8 dp gives 16 px.
        return dp * getContext().getResources().getDisplayMetrics().density;
    }

    public void docLockRead(Task task) {
        boolean locked = false;
        try {
            docLockRead();
            locked = true;
            task.run();
        } catch (Throwable e) {
            if (locked) {
                docUnlockRead();
            }
            throw e;
        }
        docUnlockRead();
    }

    public boolean selectByRect(double x1, double y1, double x2, double y2) {
        return SelectByRect(nativeCtrl, x1, y1, x2, y2);
    }

    public boolean docTryLockRead(int timeout) {
        long dc = nativeCtrl;
        if (dc == 0L) {
            // Returns false, not an exception, once destroyed. The timeout is passed through
            // unchanged.
            return false;
        }
        return DocTryLockRead(dc, timeout);
    }

    public void setClientBackgroundColor(int r, int g, int b, boolean transparent) {
        int argb = Color.argb(transparent ? 0 : 255, r, g, b);
        // mLayoutMode holds the last applied ARGB, so repeating the same colour does nothing.
        // Opaque red gives 0xFFFF0000; transparent sets alpha to 0.
        if (mLayoutMode != argb) {
            int red = Color.red(argb);
            int green = Color.green(argb);
            int blue = Color.blue(argb);
            int alpha = Color.alpha(argb);
            // The native side is updated first, then the view background, the paint, and a redraw.
            SetBackgroundColor(nativeCtrl, (byte) red, (byte) green, (byte) blue, (byte) alpha);
            mLayoutMode = argb;
            setBackgroundColor(argb);
            fullResPaint.setColor(mLayoutMode);
            invalidate();
            onBackgroundColorChanged();
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        int offset = computeHorizontalScrollOffset();
        // Only an offset of exactly 1 is handled here. Every other offset defers to the default
        // behaviour.
        if (offset != 1) {
            return super.canScrollHorizontally(direction);
        }
        int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (range == 0) {
            return false;
        }
        if (direction < 0) {
            // Keeps a one-pixel margin at each end. With a range of 100, offset 1 can still scroll
            // right (1 < 99) but not left.
            return offset > 1;
        }
        return offset < range - 1;
    }

    // Page number from selection quad data; picks the second entry's page depending on reading direction
    public final int getPageFromQuads(double[] quads) {
        if (quads != null && quads.length >= 5) {
            int page = (int) quads[4];
            if (quads.length > 5) {
                boolean rtl = this.isRightToLeft;
                // Each entry is five doubles with the page at offset 4. Left-to-right takes the
                // second entry's page when its index-3 value is larger than the first's;
                // right-to-left takes it when smaller.
                if (!rtl && quads[3] < quads[8] || rtl && quads[3] > quads[8]) {
                    page = (int) quads[9];
                }
            }
            return page;
        }
        // Null or fewer than five values yields page 0.
        return 0;
    }

    public boolean docUnlock() {
        long dc = nativeCtrl;
        // Returns false when destroyed or when the native unlock fails.
        if (dc == 0L) {
            return false;
        }
        try {
            DocUnlock(dc);
            if (renderOnUnlock) {
                // Cleared before requesting, so the render is requested only once per lock.
                renderOnUnlock = false;
                requestRendering();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean setVScrollPos(int y) {
        return setScrollPos(0, y, false);
    }

    public boolean docUnlockRead() {
        long dc = nativeCtrl;
        if (dc == 0L) {
            return false;
        }
        try {
            DocUnlockRead(dc);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Stores the page under the screen point (or the current page) and the point in that page's coordinates
    public final void updatePagePointAt(float x, float y) {
        double screenX = x;
        double screenY = y;
        // mPageCount receives the page number here. A hit test of 0 or less falls back to the
        // current page.
        if ((mPageCount = getPageAtScreenPoint(screenX, screenY)) <= 0) {
            mPageCount = getCurrentPage();
        }
        double[] pt = convScreenPtToPagePt(screenX, screenY, mPageCount);
        mPagePointX = (float) pt[0];
        mPagePointY = (float) pt[1];
    }

    public final boolean isLastPage2Active() {
        int state = this.lastPage2;
        // Only states 2 and 3 count as active.
        return state == 3 || state == 2;
    }
}
