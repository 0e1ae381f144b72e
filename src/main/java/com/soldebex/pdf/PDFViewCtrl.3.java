package com.soldebex.pdf;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.OverScroller;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.controls.FindTextOverlay;

import lib.tools.conversion.BitmapPool;
import lib.tools.conversion.ConversionOptions;
import lib.tools.conversion.ConversionOptionsImpl;
import lib.tools.filters.ContentUriFilter;
import lib.util.graphics.math.ScaleMath;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;

public class PDFViewCtrl extends ViewGroup {
    public static boolean debugEnabled = false;
    public static boolean debugLogging = false;
    public static int defaultSpacing = 2;
    public boolean docLocked;
    public ArrayList<ScrollListener> scrollListeners;
    // Zoom at the moment a scale gesture started.
    public float scaleStartZoom;
    public boolean doubleTapPending;
    public int scaleFocusPage;
    public float snapshotZoom;
    public float snapshotFocusX;
    public float snapshotFocusY;
    public ExternalAnnotManager annotManager;
    public int lastPage;
    public float minZoomLimit;
    public float maxZoomLimit;
    public Bitmap backBuffer;
    public PointF lastTouchPoint;
    public float densityScale;
    public int longPressDelay;
    public ZoomMode2 preferredViewMode;
    public boolean isAnimating;
    // Set when the back buffer snapshot has to be taken again.
    public boolean isLayoutPending;
    public final Lock snapshotLock;
    public PointF downTouchPoint;
    public final Lock layoutLock;
    public SparseArray<android.graphics.Rect> pageRects;
    public Set<Long> hiddenAnnots;
    // Size of the view.
    public int canvasWidth;
    public int canvasHeight;
    // Size of the scrollable canvas.
    public int tilingWidth;
    public int tilingHeight;
    public int prevScrollX;
    public int prevScrollY;
    public int cachedVerticalOffset;
    public int lastCanvasOffset;
    public RectF visibleRect;
    public boolean findTextValid;
    public boolean isPagedCanvas;
    // Horizontal scroll position remembered per page in vertical layouts.
    public SparseIntArray savedScrollXByPage;
    // Vertical scroll position remembered per page in horizontal layouts.
    public SparseIntArray savedScrollYByPage;
    public boolean isAnnotDirty;
    public boolean shouldClear;
    public final DeferredHandler mLayoutHandler;
    public final PageChangeHandler drawHandler;
    public final DownloadEventHandler downloadEventHandler;
    public final FindTextHandler findTextHandler;
    public boolean hasDrawWidgetAnnots;
    public SparseArray<double[]> pageMatrices;
    public boolean isLoading;
    public int selectedPage;
    public int pendingPage;
    public boolean isInitialized;
    public boolean cornerBackgroundEnabled;
    public boolean needsRelayout;
    public int snapshotCanvasId;
    public int firstVisiblePage;
    public PageLayout scrollState;
    public double lastRefZoom;
    public ZoomMode2 lastZoomMode;
    public PagePresentationMode presentationMode;
    public List<Integer> pageIndices;
    public Paint pagePaint;
    public Paint highlightPaint;
    public PDFDoc pdfDoc;
    public OverScroller scroller;
    public OverScroller flingScroller;
    public PageLayoutInfo pageLayout;
    public boolean isRightToLeft;
    public DownloadManager docState;
    public long nativeCtrl;

    public static final class FindTextHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep a discarded view alive. Messages
         * that arrive after collection do nothing.
         */
        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null && ctrl.findTextOverlay != null
                    && (int) ((float) PDFViewCtrl.GetFindTextProgress(ctrl.nativeCtrl) * 100.0F) >= 0) {
                Objects.requireNonNull((FindTextOverlay) ctrl.findTextOverlay);
            }
        }

        public FindTextHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }
    }

    public static final class PageRenderHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            final PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null && ctrl.areaListeners != null) {
                // The message object must be a Vector holding page index, int[] rect, canvas id
                // and canvas count, in that order. Any other object is ignored, and a different
                // element order fails the casts.
                if (msg.obj instanceof Vector) {
                    Vector vals = (Vector) msg.obj;
                    int pageIndex = ((Integer) vals.elementAt(0)).intValue();
                    int[] pageCanvasRect = ((int[]) vals.elementAt(1));
                    int canvasId = ((Integer) vals.elementAt(2)).intValue();
                    int canvasCount = ((Integer) vals.elementAt(3)).intValue();

                    for (RenderListener listener : ctrl.areaListeners) {
                        listener.onAreaChanged(pageIndex, pageCanvasRect, canvasId, canvasCount);
                    }
                }
            }
        }

        public PageRenderHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }
    }

    public static final class StringMessageHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            final PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null && ctrl.stringListener != null) {
                // Expects a Vector with the String at index 0. Other message objects are ignored.
                if (msg.obj instanceof Vector) {
                    Vector vals = (Vector) msg.obj;
                    String text = (String) vals.elementAt(0);
                    ctrl.stringListener.onStringResult(text);
                }
            }
        }

        public StringMessageHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }
    }

    /**
     * A text selection backed by a native selection handle.
     */
    public class Selection {
        public long handle;

        public Selection(long handle, Object extra) {
            this.handle = handle;
        }

        /**
         * @return The selected text.
         */
        public String getText() {
            return PDFViewCtrl.SelectionGetAsUnicode(handle);
        }

        /**
         * @return The quadrilateral points of the selection.
         */
        public double[] getQuads() {
            return PDFViewCtrl.SelectionGetQuads(this.handle);
        }
    }

    public interface DocumentSource {
    }

    /**
     * A listener which will be invoked when the size of
     * {@link PDFViewCtrl} is changed.
     */
    public interface CanvasSizeListener {

        /**
         * Called when the size of the PDFViewCtrl changes.
         */
        void onCanvasSizeChanged();
    }

    /**
     * Listen to page changes.
     */
    public interface PageChangeListener {

        /**
         * Called when the page changes.
         *
         * @param old   The old page.
         * @param cur   The new page.
         * @param state The state of the change.
         */
        void onPageChanged(int old, int cur, PageLayout state);
    }

    /**
     * Publishes scroll position movements to registered callbacks.
     */
    public interface ScrollListener {

        /**
         * Called when the scroll offset has changed.
         *
         * @param horizontalOffset The horizontal offset.
         * @param verticalOffset   The vertical offset.
         */
        void onScrollOffsetChanged(int horizontalOffset, int verticalOffset);
    }

    /**
     * Receives strings posted by {@link PDFViewCtrl}.
     */
    public interface StringListener {

        /**
         * @param result The received string.
         */
        void onStringResult(String result);
    }

    public enum PageLayout {
        // Scroll states
        BEGIN(-1),
        ONGOING(0),
        END(1),
        /**
         * SILENT passes the same number as ONGOING, and the constructor does not store it, so the
         * constants differ only by identity.
         */
        SILENT(0);

        PageLayout(int val) {
        }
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
            valueMap = new SparseArray<>(PagePresentationMode.values().length);
            for (PagePresentationMode mode : PagePresentationMode.values()) {
                valueMap.put(mode.value, mode);
            }
        }

        PagePresentationMode(int value) {
            this.value = value;
        }

        public static PagePresentationMode fromValue(int v) {
            // Returns null for a number with no mode, for example 0 or 10.
            return valueMap.get(v);
        }
    }

    /**
     * Reads the whole stream into a string, dropping line breaks, and closes the stream.
     *
     * @param stream The stream to read; may be null.
     * @return The content of the stream, or an empty string for a null stream.
     */
    public static String readStreamToString(InputStream stream) {
        if (stream == null) {
            return "";
        }
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            // No charset is given, so the platform default decodes the bytes.
            reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            // readLine strips line terminators, so "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The stream is closed here as well, which covers the case where the reader was never
            // created.
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    public static double[] getPageRectsForCtrl(PDFViewCtrl ctrl, int page) {
        return GetPageRectsOnCanvas(ctrl.nativeCtrl, page);
    }

    public static void logWrapper(int level, String msg, int line) {
        try {
            // Builds a message like "WRAPPER - <thread id> - <line>: <msg>". Any exception is
            // swallowed so logging can never throw into the caller.
            PDFNetInternalTools.LogMessage(level, "WRAPPER - " + android.os.Process.myTid() + " - " + line + ": " + msg,
                    "PDFViewCtrl.java", line);
        } catch (Exception ex) {
        }
    }

    /**
     * Hides an annotation for this session.
     *
     * @param annot The annotation to hide.
     */
    public void hideAnnotation(Annot annot) {
        // While annotations are dirty, the id is only collected and the view redrawn. The native
        // hide call is not made on that path.
        if (isAnnotDirty) {
            hiddenAnnots.add(annot.impl);
            invalidate();
            return;
        }
        HideAnnotation(nativeCtrl, annot.impl);
    }

    /**
     * Checks whether the given page is the current page.
     *
     * @param pageNum The page number.
     * @return {@code true} if the page is the current page.
     */
    public boolean isCurrentPage(int pageNum) {
        return pageLayout.currentCanvasId == getCanvasIdForPage(pageNum);
    }

    /**
     * Takes a snapshot of the current rendering into the back buffer, unless a valid one exists.
     */
    public final void drawSnapshot(float x, float y) {
        snapshotZoom = (float) getZoom();
        snapshotFocusX = x;
        snapshotFocusY = y;
        // Zoom and focus are recorded first, so a gesture still gets them when the existing
        // snapshot is reused. A new snapshot is taken only when a layout is pending, there is no
        // buffer, or no page rects are known.
        if (!isLayoutPending && backBuffer != null && pageRects.size() > 0) {
            return;
        }
        try {
            snapshotLock.lock();
            try {
                Bitmap buffer = backBuffer;
                // The buffer is replaced only when its size differs from the view. The old one
                // goes back to the pool before a new one is obtained, and createBitmap is used
                // when the pool has none. At ARGB_8888, 4 bytes per pixel, 1080x1920 is about 8.3
                // MB.
                if (buffer == null || buffer.getWidth() != canvasWidth || backBuffer.getHeight() != canvasHeight) {
                    BitmapPool pool = BitmapPool.Holder.instance;
                    pool.recycle(backBuffer);
                    Bitmap bitmap = pool.obtain(canvasWidth, canvasHeight);
                    backBuffer = bitmap == null ? Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888) : bitmap;
                }
                boolean taken = takeSnapshot(backBuffer);
                // isLayoutPending is cleared only after a snapshot succeeds. A failure leaves it
                // set, so the next call tries again, and a render is requested.
                if (taken) {
                    isLayoutPending = false;
                    snapshotCanvasId = getCurCanvasId();
                    if (pageRects.size() == 0) {
                        Log.e("DRAW", "Error, we got a snapshot, but rects are empty");
                    }
                } else {
                    Log.e("DRAW", "Error, couldn't take a snapshot");
                    mLayoutHandler.requestRender();
                }
            } finally {
                snapshotLock.unlock();
            }
        } catch (Exception e) {
            // the snapshot is skipped
        } catch (OutOfMemoryError e) {
            if (debugLogging) {
                logWrapper(4, "No snapshot due to out of memory", getCallerLine(true));
            } else {
                Log.e("PDFNet", "No snapshot due to out of memory");
            }
            mLayoutHandler.requestRender();
        }
    }

    public boolean hasPendingScroll() {
        // True only while the scroller is away from its origin and the layout still has a slide
        // delta. Either one being zero means no pending scroll.
        if (scroller.getCurrX() != 0 || scroller.getCurrY() != 0) {
            PageLayoutInfo layout = pageLayout;
            if (layout.slideDeltaX != 0 || layout.slideDeltaY != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Jumps to the page and then puts the slide state machine back to idle: the active scroller is
     * aborted, every slide flag is cleared, listeners are told the offset is (0, 0), and the
     * scroll state ends as END. In a paged canvas it then sets the scroll position inside the new
     * page.
     */
    public final void scrollToPage(int page) {
        int targetY = 0;
        goToPage(0, page, false);

        PageLayoutInfo layout = pageLayout;
        layout.targetPage = page;
        layout.pendingTargetPage = -1;

        // Stop any existing scrolls and animations
        OverScroller activeScroller = layout.viewCtrl.getActiveScroller();
        if (!activeScroller.isFinished()) {
            activeScroller.abortAnimation();
        }

        layout.sliding = false;
        layout.slideQueued = false;
        layout.slideForward = false;
        layout.slideBackward = false;
        layout.slideBounce = false;
        layout.flinging = false;
        layout.atEnd = false;
        layout.atStart = false;

        layout.lastScrollX = 0;
        layout.lastScrollY = 0;
        ArrayList<ScrollListener> listeners = layout.viewCtrl.scrollListeners;
        if (listeners != null) {
            for (ScrollListener l : listeners) {
                l.onScrollOffsetChanged(layout.lastScrollX, layout.lastScrollY);
            }
        }

        layout.slideOffset = 0;
        PDFViewCtrl ctrl = layout.viewCtrl;
        ctrl.scrollState = PageLayout.END;

        // Send out a page turn to update drawing.
        ctrl.drawHandler.removeMessages(0);
        layout.viewCtrl.drawHandler.sendEmptyMessage(0);

        layout.layoutDirty = false;
        layout.viewCtrl.pageMatrices.clear();
        layout.viewCtrl.docState.processQueue();
        layout.viewCtrl.invalidate();

        if (isPagedCanvas) {
            int targetX;
            if (isVerticalLayout(presentationMode)) {
                int maxY = tilingHeight - canvasHeight;
                // Clamped to 0 because a page narrower than the view has no horizontal scroll
                // room.
                int maxX = Math.max(0, getPageRectWidth(getPageRectsForPage(pageLayout.currentPage)) - canvasWidth);
                PageLayoutInfo info = pageLayout;
                int previous = info.previousPage;
                int current = info.currentPage;
                // Paging backward lands at the far corner (maxX, maxY) and paging forward lands at
                // the origin, so the reader keeps reading in the same direction. For example,
                // tilingHeight 3000 and canvasHeight 1000 give maxY 2000.
                if (previous > current) {
                    scrollTo(maxX, maxY);
                } else if (previous < current) {
                    scrollTo(0, 0);
                }
                // Integer.MIN_VALUE means no position is saved for this page. The default 0 is a
                // real scroll offset, so it cannot serve as that marker.
                targetX = savedScrollXByPage.get(pageLayout.currentPage, Integer.MIN_VALUE);
                info = pageLayout;
                previous = info.previousPage;
                if (previous != info.currentPage) {
                    if (targetX == Integer.MIN_VALUE) {
                        return;
                    }
                    targetY = getVerticalScroll();
                } else {
                    // On the same page, restoreScroll is used once and then cleared. Without the
                    // flag the anchor would be applied again on every call.
                    if (!info.restoreScroll) {
                        return;
                    }
                    info.restoreScroll = false;
                    if (targetX == Integer.MIN_VALUE) {
                        int canvasId = getCanvasIdForPage(previous);
                        PageLayoutInfo latest = pageLayout;
                        scrollTo(latest.lastCanvasId >= canvasId ? maxX : 0,
                                latest.anchorY - getPageScrollOffset(latest.previousPage));
                        return;
                    }
                    targetY = info.anchorY - getPageScrollOffset(previous);
                }
            } else {
                int maxX = tilingWidth - canvasWidth;
                int maxY = Math.max(0, getPageRectHeight(getPageRectsForPage(pageLayout.currentPage)) - canvasHeight);
                PageLayoutInfo info = pageLayout;
                int previous = info.previousPage;
                int current = info.currentPage;
                // In right-to-left order the horizontal ends are swapped: moving back starts at x
                // 0 and moving forward starts at maxX.
                if (isRightToLeft) {
                    if (previous > current) {
                        scrollTo(0, maxY);
                    } else if (previous < current) {
                        scrollTo(maxX, 0);
                    }
                } else {
                    if (previous > current) {
                        scrollTo(maxX, maxY);
                    } else if (previous < current) {
                        scrollTo(0, 0);
                    }
                }
                int savedY = savedScrollYByPage.get(pageLayout.currentPage, Integer.MIN_VALUE);
                info = pageLayout;
                previous = info.previousPage;
                if (previous != info.currentPage) {
                    if (savedY == Integer.MIN_VALUE) {
                        return;
                    }
                    scrollTo(getHorizontalScroll(), savedY);
                    return;
                }
                if (!info.restoreScroll) {
                    return;
                }
                info.restoreScroll = false;
                if (savedY != Integer.MIN_VALUE) {
                    scrollTo(info.anchorX - getPageScrollOffset(previous), savedY);
                    return;
                }
                int canvasId = getCanvasIdForPage(previous);
                PageLayoutInfo latest = pageLayout;
                if (latest.lastCanvasId >= canvasId) {
                    targetY = maxY;
                }
                targetX = latest.anchorX - getPageScrollOffset(latest.previousPage);
            }
            scrollTo(targetX, targetY);
        }
    }

    /**
     * Checks whether a page transition animation is in progress.
     *
     * @return {@code true} if a page transition is running.
     */
    public boolean isInPageTransition() {
        PageLayoutInfo pageLayoutInfo = this.pageLayout;

        return pageLayoutInfo.sliding && (pageLayoutInfo.slideForward || pageLayoutInfo.slideBackward || pageLayoutInfo.slideBounce);
    }

    public final double getPageZoom(int pageIndex) {
        ZoomMode2 mode = this.preferredViewMode;
        // Only the fit modes ask the native side for a per-page reference zoom. Every other mode
        // uses 1.0.
        return mode != ZoomMode2.FIT_PAGE && mode != ZoomMode2.FIT_WIDTH && mode != ZoomMode2.FIT_HEIGHT ? 1.0
                : GetRefZoomForPage(nativeCtrl, mode.value, pageIndex);
    }

    public final double getRefZoomOrCurrent() {
        ZoomMode2 mode = lastZoomMode;
        // Non-fit modes fall back to the reference mode of the page view, so a native reference
        // zoom is always returned.
        return mode != ZoomMode2.FIT_PAGE && mode != ZoomMode2.FIT_WIDTH && mode != ZoomMode2.FIT_HEIGHT
                ? GetRefZoom(nativeCtrl, getPageRefViewMode().value)
                : GetRefZoom(nativeCtrl, mode.value);
    }

    /**
     * Jumps to the annotation with the given id.
     *
     * @param id the annotation id
     * @return the {@link Rect} of the annotation, or null if there is none.
     */
    public Rect jumpToAnnot(String id) {
        ExternalAnnotManager manager = annotManager;
        if (manager == null) {
            return null;
        }

        try {
            long nativeAnnot = ExternalAnnotManager.JumpToAnnotWithID(manager.impl, id);
            // A zero native handle means no annotation has that id.
            Rect annot = nativeAnnot == 0L ? null : new Rect(nativeAnnot);

            // The tiling is refreshed, then the current scroll position is applied again, so the
            // view shows where the jump moved it.
            updateTiling();
            scrollTo(getHorizontalScroll(), getVerticalScroll());

            return annot;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stores the focus point of a starting scale gesture in screen, canvas and page coordinates.
     */
    public final void saveTouchPoint(float x, float y) {
        docState.hideProgress();
        scaleStartZoom = (float) getZoom();
        scaleFocusX = x;
        scaleFocusY = y;
        scaleStartPage = getCurrentPage();
        // The same screen focus is stored in canvas and page coordinates. updateViewRects scales
        // around these values and divides by scaleStartZoom.
        double[] canvasPt = ConvScreenPtToCanvasPt(nativeCtrl, scaleFocusX, scaleFocusY);
        scaleFocusCanvasX = (float) canvasPt[0];
        scaleFocusCanvasY = (float) canvasPt[1];
        int page = scaleFocusPage = getPageAtScreenPoint(scaleFocusX, scaleFocusY);
        double[] pagePt = convScreenPtToPagePt(scaleFocusX, scaleFocusY, page);
        scaleFocusPageX = (float) pagePt[0];
        scaleFocusPageY = (float) pagePt[1];
    }

    public final double getRefZoomForFit() {
        ZoomMode2 mode = this.preferredViewMode;
        return mode != ZoomMode2.FIT_PAGE && mode != ZoomMode2.FIT_WIDTH && mode != ZoomMode2.FIT_HEIGHT ? 1.0
                : GetRefZoom(nativeCtrl, mode.value);
    }

    public final boolean isPageEdgeReached() {
        // Continuous layouts never count as being at a page edge. Other layouts do while sliding,
        // in a paged canvas, or when the canvas fits the view along the paging axis.
        if (isContinuousLayout(presentationMode)) {
            return false;
        }
        if (isVerticalLayout(presentationMode)) {
            return pageLayout.sliding || isPagedCanvas || canvasHeight == tilingHeight;
        }
        return pageLayout.sliding || isPagedCanvas || canvasWidth == tilingWidth;
    }

    /**
     * Closes the current document and resets the download state.
     */
    public void closeDoc() {
        // docLock is held for the whole close, and renderLock is taken inside it. Code that takes
        // both locks has to use the same order, or two threads can deadlock.
        docLock.lock();

        try {
            // Runs only when a document or a pending conversion exists, so closing twice does
            // nothing the second time.
            if (pdfDoc != null || this.docState.conversion != null) {
                releaseResources();
                renderLock.lock();

                try {
                    tileManager.reset(2);
                    thumbManager.clear();
                } finally {
                    renderLock.unlock();
                }

                CloseDoc(nativeCtrl);
                // Changes on every close that has something to close, so two opens of the same
                // document get different values.
                docGeneration++;
                DownloadManager state = this.docState;
                state.hideProgress();
                state.currentPage = -1;
                state.progressVisible = false;
                state.conversion = null;
                state.queue.clear();
                state.downloadId = 0L;
                state.waiting = false;
                // Passing null removes every pending callback and message on the download handler,
                // not only one kind.
                state.handler.removeCallbacksAndMessages(null);
                pdfDoc = null;
                releaseResources();
                if (pdfDoc != null) {
                    needsRelayout = true;
                    requestLayout();
                }
            }
        } finally {
            docLock.unlock();
        }
    }

    public final boolean isAtFullCanvas() {
        if (isContinuousLayout(presentationMode)) {
            return false;
        }
        // Continuous layouts are never at full canvas. Other layouts are when the view equals the
        // tiling size in both directions, or while a slide runs.
        return canvasWidth == tilingWidth && canvasHeight == tilingHeight || pageLayout.sliding;
    }

    public void onLongPressEvent(MotionEvent e) {
        // Long presses are dropped while sliding, scaling or flinging, and when touch is disabled.
        if (!pageLayout.sliding && isTouchEnabled && !isScaling && !isFlinging) {
            ViewEventListener longPressListener = eventListener;
            if (longPressListener != null) {
                longPressListener.onLongPress(e);
            }
        }
    }

    public boolean onUpEvent(MotionEvent e, GestureType gestureType) {
        PageLayoutInfo layout = pageLayout;
        boolean didPageTurn;
        if (layout.sliding && pdfDoc != null) {
            // Releasing during a slide always snaps to a page, and the gesture is reported as page
            // sliding whatever type was passed in.
            didPageTurn = layout.snapToPage(0.0F, 0.0F);
            gestureType = GestureType.PAGE_SLIDING;
        } else {
            didPageTurn = false;
        }

        ViewEventListener callback = eventListener;
        // With a listener, a render follows only when the listener returns false. Without one, a
        // render follows only when no page turn happened. The event is always reported as
        // consumed.
        if (callback != null ? !callback.onUp(e, gestureType) : !didPageTurn) {
            if (gestureType == GestureType.SCROLLING) {
                requestRenderSafe();
            }
        }
        return true;
    }

    /**
     * Converts a point on the page into a point on the canvas.
     *
     * @param pageX   The x-coordinate of the point on the page.
     * @param pageY   The y-coordinate of the point on the page.
     * @param pageNum The page number.
     * @return An array of two doubles holding the coordinates of the point on the canvas.
     */
    public double[] convPagePtToCanvasPt(double pageX, double pageY, int pageNum) {
        int canvasId = getCanvasIdForPage(pageNum);

        double[] canvasPt = ConvPagePtToScreenPt(nativeCtrl, pageX, pageY, pageNum);
        if (!isContinuousLayout(presentationMode)) {
            boolean snapToEdge = false;
            if (isVerticalLayout(presentationMode)) {
                // When the page fits the view along the paging axis, or a slide is running, that
                // axis uses the page's own scroll offset instead of the live scroll. This keeps
                // the point on its page during a slide.
                if (canvasHeight == tilingHeight || pageLayout.sliding) {
                    snapToEdge = true;
                    canvasPt[0] += getScrollX();
                    canvasPt[1] += getPageScrollOffset(canvasId);
                }
            } else {
                if (canvasWidth == tilingWidth || pageLayout.sliding) {
                    snapToEdge = true;
                    canvasPt[0] += getPageScrollOffset(canvasId);
                    canvasPt[1] += getScrollY();
                }
            }
            if (!snapToEdge) {
                canvasPt[0] += getScrollX();
                canvasPt[1] += getScrollY();
            }
        } else {
            canvasPt[0] += getScrollX();
            canvasPt[1] += getScrollY();
        }
        return canvasPt;
    }

    /**
     * Opens a document from a URI through a universal conversion.
     * <p>
     * Content URIs are read through a filter; other URIs are treated as file paths.
     * If opening fails, the download listeners are notified with {@link RequestType#FAILED}.
     *
     * @return The conversion, or null if the file does not exist.
     */
    public DocumentConversion openDocumentFromUri(Uri uri, ConversionOptions conversionOptions) throws PDFNetException, FileNotFoundException {
        DocumentConversion conversionObj;
        // Content URIs are read through a filter kept in contentFilter. Any other scheme is
        // treated as a local file path.
        if ("content".equals(uri.getScheme())) {
            ContentUriFilter filter = new ContentUriFilter(getContext(), uri, 0);
            contentFilter = filter;
            conversionObj = Convert.convertWithFilter(filter, conversionOptions);
        } else {
            String path = uri.getPath();
            File file = new File(path);
            // A missing file returns null before closeDoc, so the document already open stays
            // open.
            if (!file.exists())
                return null;

            long convertOpts = 0;
            if (conversionOptions != null)
                convertOpts = ((ConversionOptionsImpl) conversionOptions).settings.impl;
            conversionObj = new DocumentConversion(Convert.UniversalConversion(path, convertOpts));
        }
        downloadedPages = 0;
        totalDownloadPages = 0;
        closeDoc();
        // On failure the conversion is still returned and layout is still requested, but it is not
        // stored in docState. Listeners get FAILED with zero counts and the exception message.
        try {
            OpenUniversalDocumentNoDoc(nativeCtrl, conversionObj.impl);
            docState.conversion = conversionObj;
            docOpening = true;
        } catch (Exception e) {
            // Report the failure to the download listeners.
            CopyOnWriteArrayList<DocumentDownloadListener> listeners = downloadEventListeners;
            if (listeners != null) {
                for (DocumentDownloadListener listener : listeners) {
                    listener.onDownloadEvent(RequestType.FAILED, 0, 0, 0, e.getMessage());
                }
            }
        }
        requestLayout();
        addDocumentLoadListener(conversionLoadListener);
        return conversionObj;
    }

    /**
     * Opens a document from a URL.
     *
     * @param url      The resource indicated by the URL.
     * @param username The username to use for the URL request.
     * @param password The password to use for the URL request.
     * @param options  Optional {@link HttpRequestOptions} for the request.
     */
    public void openUrlDocument(String url, String username, String password, HttpRequestOptions options) {
        downloadedPages = 0;
        totalDownloadPages = 0;
        closeDoc();

        try {
            long optionsImpl = 0;
            if (options != null) {
                optionsImpl = options.settings.impl;
            }
            // Null credentials are passed to the native open as empty strings, and null options as
            // handle 0.
            if (username == null) {
                username = "";
            }
            if (password == null) {
                password = "";
            }
            OpenURL(this.nativeCtrl, url, username, password, optionsImpl);
            docOpening = true;
        } catch (Exception e) {
            // Report the failure to the download listeners.
            CopyOnWriteArrayList<DocumentDownloadListener> listeners = this.downloadEventListeners;
            if (listeners != null) {
                for (DocumentDownloadListener listener : listeners) {
                    listener.onDownloadEvent(RequestType.FAILED, 0, 0, 0, e.getMessage());
                }
            }
        }
    }

    /**
     * Updates the view rectangle and the rectangle the snapshot is scaled into during a scale gesture.
     */
    public final void updateViewRects() {
        float zoom = (float) this.getZoom();
        float focusX = this.scaleFocusCanvasX * zoom;
        float focusY = this.scaleFocusCanvasY * zoom;
        float[] paddings = new float[]{0.0F, 0.0F};
        float ssX = (float) this.getScrollX();
        float ssY = (float) this.getScrollY();
        // In non-continuous layouts the current page's scroll offset is subtracted along the
        // paging axis, so the coordinates are relative to the page shown.
        if (this.isPageEdgeReached()) {
            if (isVerticalLayout(this.presentationMode)) {
                if (this.isPagedCanvas) {
                    this.cachedVerticalOffset = this.getPageScrollOffset(this.getCurCanvasId());
                }
                ssY -= (float) this.cachedVerticalOffset;
            } else {
                if (this.isPagedCanvas) {
                    this.cachedHorizontalOffset = this.getPageScrollOffset(this.getCurCanvasId());
                }
                ssX -= (float) this.cachedHorizontalOffset;
            }
        }

        float offsetCorrectedX = 0.0F;
        // When scrolled to or before the origin, the canvas origin can sit inside the screen. Its
        // screen offset is added to the focus so the scaled snapshot lines up with the content.
        if (ssX <= 0.0F || ssY <= 0.0F) {
            double[] origin = ConvCanvasPtToScreenPt(this.nativeCtrl, 0.0, 0.0);
            float originX = (float) origin[0];
            float originY = (float) origin[1];
            if (ssX <= 0.0F && originX > 0.0F) {
                paddings[0] = originX;
            }

            if (ssY <= 0.0F && originY > 0.0F) {
                paddings[1] = originY;
            }
        }

        focusX += paddings[0];
        focusY += paddings[1];
        // The ratio of current zoom to the zoom at gesture start. scaleStartZoom must be non-zero.
        // With zoom 2, start 1, canvas focus 100 and screen focus 150: focusX 200, left = 200 - 2
        // * 150 = -100.
        float scale = zoom / this.scaleStartZoom;
        float left = focusX - scale * this.scaleFocusX;
        float top = focusY - scale * this.scaleFocusY;
        float right = ScaleMath.scaleOffset(this.canvasWidth, this.scaleFocusX, scale, focusX);
        float bottom = ScaleMath.scaleOffset(this.canvasHeight, this.scaleFocusY, scale, focusY);
        float offsetCorrectedY;
        // Only continuous layouts past page 1 are corrected. This takes up the drift between the
        // canvas focus saved at gesture start and where that page point now maps.
        if (this.scaleStartPage > 1 && isContinuousLayout(this.presentationMode)) {
            double[] initOffset = this.convPagePtToScreenPt(this.scaleFocusPageX, this.scaleFocusPageY, this.scaleFocusPage);
            offsetCorrectedX = (this.scaleFocusCanvasX - (float) initOffset[0]) * zoom;
            offsetCorrectedY = (this.scaleFocusCanvasY - (float) initOffset[1]) * zoom;
        } else {
            offsetCorrectedY = 0.0F;
        }

        // viewRect uses the raw scroll position, without the page offset corrections applied
        // above.
        this.viewRect.set(getScrollX(), getScrollY(), getScrollX() + this.canvasWidth, getScrollY() + this.canvasHeight);
        this.visibleRect.set(left - offsetCorrectedX, top - offsetCorrectedY, right - offsetCorrectedX, bottom - offsetCorrectedY);
    }
}
