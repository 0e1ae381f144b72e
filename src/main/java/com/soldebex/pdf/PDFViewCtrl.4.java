package com.soldebex.pdf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.widget.OverScroller;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.controls.FindTextOverlay;
import com.soldebex.sdf.Obj;
import com.soldebex.sdf.ObjSet;

import viewer.core.display.TaskScheduler;
import viewer.core.display.ThumbnailEntry;
import viewer.core.display.ThumbnailManager;
import viewer.core.display.TileManager;
import viewer.core.display.cache.CacheManager;
import viewer.core.render.Renderer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.Lock;

public class PDFViewCtrl extends ViewGroup {
    public static boolean debugEnabled = false;
    public static int defaultSpacing = 2;

    public ArrayList<ScrollListener> scrollListeners;
    public LoadingDialog loadingDialog;
    public float mOffsetX;
    public ViewEventListener eventListener;
    public int rendererBackgroundColor;
    public float mDownY;
    public float mPivotY;
    public float mFlingX;
    public Renderer renderer;
    public int rotation;
    public float flingDistance;
    public float mPivotX;
    public Bitmap snapshotBitmap;
    public float mFlingDownY;

    // Rendering lock to ensure no modification or destruction is done to the tile and thumbnail managers.
    public final Lock renderLock;
    // Guards the snapshot bitmap.
    public final Lock renderLock2;
    public Set<Long> pendingRequests;

    // Canvas and tiling dimensions
    public int canvasWidth;
    public int canvasHeight2;
    public int tilingWidth;
    public int tilingHeight;

    // Scroll ranges and offsets, with cached copies
    public int horizontalRange;
    public int cachedHorizontalRange;
    public int horizontalOffset;
    public int cachedHorizontalOffset;
    public int verticalRange;
    public int cachedVerticalRange;
    public int verticalOffset;
    public int cachedVerticalOffset;

    // Document lock
    public final Lock docLock;
    public boolean isDirty;
    public boolean isCanvasCacheEnabled;
    public SparseIntArray pageIndexMap;
    public final FindTextHandler findTextHandler2;
    public boolean rotateCalled;
    public boolean purgingMemory;
    public ZoomLimitMode zoomLimitMode;
    public double minZoom;
    public double maxZoom;
    public PagePresentationMode presentationMode;
    public Paint annotPaint;
    public PDFDoc pdfDoc;
    public TileManager tileManager;
    public ThumbnailManager thumbManager;
    public Matrix pageMatrix;
    public boolean edgeEffectsEnabled;
    public PageLayout pageLayout;
    public int scrollState;
    public boolean isRightToLeft;
    public long nativeCtrl;
    public long mLastRenderTime;
    public long mLastTouchTime;

    /**
     * Handles find text progress messages.
     */
    public static final class FindTextHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message message) {
            // Through the weak reference, a queued message does not keep the view alive. A
            // collected view makes the message a no-op.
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

    /**
     * Dispatches page render area changes to the page render listeners.
     * The message object is a vector of: canvas index, page info, view left, view top.
     */
    public static final class PageRenderHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message message) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null && ctrl.pageRenderListeners != null) {
                Object obj = message.obj;
                // Messages whose obj is not a Vector are ignored. The element order must be index,
                // page info, left, top.
                if (obj instanceof Vector) {
                    Vector vector = (Vector) obj;
                    int canvasIndex = (Integer) vector.elementAt(0);
                    int[] pageInfo = (int[]) vector.elementAt(1);
                    int viewLeft = (Integer) vector.elementAt(2);
                    int viewTop = (Integer) vector.elementAt(3);
                    for (PageRenderListener listener : ctrl.pageRenderListeners) {
                        listener.onAreaChanged(canvasIndex, pageInfo, viewLeft, viewTop);
                    }
                }
            }
        }

        public PageRenderHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }
    }

    /**
     * Dispatches custom events to the view event listener.
     */
    public static final class CustomEventHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message message) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null) {
                ViewEventListener listener = ctrl.eventListener;
                if (listener != null) {
                    listener.onCustomEvent(null);
                }
            }
        }

        public CustomEventHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }
    }

    public static class HTTPRequestOptions {
        public ObjSet objSet;
        public Obj options;

        public HTTPRequestOptions() {
            try {
                // If creation fails, only an error is printed and options stays null.
                options = (objSet = new ObjSet()).createObj();
            } catch (PDFNetException e) {
                System.err.println("Error Occurred when creating HTTPRequestOptions.");
            }
        }
    }

    /**
     * Interface definition for a callback notified when the canvas size changes.
     */
    public interface CanvasSizeListener {
        void onCanvasSizeChanged();
    }

    public interface StringListener {
        void onStringResult(String text);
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
            for (PagePresentationMode mode : values()) {
                valueMap.put(mode.value, mode);
            }
        }

        PagePresentationMode(int value) {
            this.value = value;
        }

        /**
         * Returns null for values with no constant, such as 0 or 10.
         */
        public static PagePresentationMode fromValue(int value) {
            return valueMap.get(value);
        }
    }

    public enum ZoomMode {
        FIT_PAGE(0),
        FIT_WIDTH(1),
        FIT_HEIGHT(2),
        ZOOM(3),
        NOT_DEFINED(-1);

        public static SparseArray<ZoomMode> valueMap;
        public final int value;

        static {
            valueMap = new SparseArray<>(5);
            for (ZoomMode mode : values()) {
                valueMap.put(mode.value, mode);
            }
        }

        ZoomMode(int value) {
            this.value = value;
        }

        /**
         * -1 maps to NOT_DEFINED, and unknown values return null.
         */
        public static ZoomMode fromValue(int value) {
            return valueMap.get(value);
        }
    }

    public static final class Direction {
        public static final int[] values = {1, 2, 3, 4};

        protected Direction() {
        }
    }

    public void purgeMemory() {
        // The finally block restores purgingMemory and the scheduler even if stopRendering or
        // PurgeMemory throws.
        purgingMemory = true;
        TaskScheduler scheduler = TaskScheduler.Holder.INSTANCE;
        scheduler.enabled = false;
        scheduler.cancelAll();
        CacheManager.INSTANCE.clear();
        try {
            stopRendering();
            PurgeMemory(nativeCtrl);
            // The snapshot bitmap is cleared under renderLock2, the lock that guards it.
            renderLock2.lock();
            snapshotBitmap = null;
            renderLock2.unlock();
        } finally {
            scheduler.enabled = true;
            purgingMemory = false;
        }
    }

    public void closeDocument() {
        // Returns early once the native control is gone, so calls after a successful close do
        // nothing.
        if (nativeCtrl == 0L) {
            return;
        }

        TaskScheduler scheduler = TaskScheduler.Holder.INSTANCE;
        // Scheduling is turned off only around cancelAll and the cache clear, and is turned back
        // on before teardown.
        scheduler.enabled = false;
        scheduler.cancelAll();
        CacheManager.INSTANCE.clear();
        scheduler.enabled = true;

        if (eventListener != null) {
            eventListener.onDestroy();
        }

        // docLock is held from here until the finally block, through the dialog dismissal and all
        // native teardown.
        docLock.lock();
        try {
            AlertDialog dialog = loadingDialog;
            if (dialog != null && dialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            // ignored
        }
        try {
            pauseCtrl();
            // Clean up tiles and thumbs
            renderLock.lock();
            try {
                tileManager.reset(2);
                thumbManager.clear();
            } finally {
                renderLock.unlock();
            }
            CloseDoc(nativeCtrl);
            pdfDoc = null;
            pauseCtrl();

            // nativeCtrl is zeroed only if Destroy succeeds. If it throws, the handle stays and a
            // later closeDocument tries again.
            long ctrlHandle = nativeCtrl;
            if (ctrlHandle != 0L) {
                try {
                    Destroy(ctrlHandle);
                    nativeCtrl = 0L;
                } catch (Exception e) {
                    // ignored
                }
            }

            clearCallbacks();
            // mLastRenderTime is passed as the render-data handle here and is zeroed only after a
            // successful destroy.
            long renderData = mLastRenderTime;
            if (renderData != 0L) {
                try {
                    DestroyRenderData(renderData, 0L, 0L, 0L, 0L, 0L, mLastTouchTime);
                    mLastRenderTime = 0L;
                } catch (Exception e) {
                    // ignored
                }
            }

            Renderer renderer = this.renderer;
            if (renderer != null) {
                renderer.release();
                this.renderer = null;
            }
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                Log.e("PDFNet", ex.getMessage());
            }
        } finally {
            docLock.unlock();
        }
    }

    public final void updateScrollRanges() {
        boolean isVertical = isVerticalLayout(presentationMode);
        PagePresentationMode mode = getPagePresentationMode();
        int pageCount = getPageCount();

        if (isCanvasCacheEnabled) {
            int offset = 0;
            // With an invalid layout, neither the ranges nor the offsets are touched.
            if (!isLayoutInvalid()) {
                // Pads the page count before turning it into a scroll offset. SINGLE with 5 pages
                // gives 6. FACING with 4 pages gives 5 and then 6; with 5 pages it gives 6 and
                // then 8. FACING_COVER with 4 pages gives 5 and then 7, and also sets offset to
                // -1.
                pageCount++;
                if (mode == PagePresentationMode.FACING || mode == PagePresentationMode.FACING_VERT) {
                    if (!isEven(pageCount)) {
                        pageCount++;
                    } else {
                        pageCount += 2;
                    }
                } else if (mode == PagePresentationMode.FACING_COVER || mode == PagePresentationMode.FACING_COVER_VERT) {
                    if (isEven(pageCount)) {
                        pageCount++;
                    } else {
                        pageCount += 2;
                    }
                    offset = -1;
                }

                if (isVertical) {
                    verticalOffset = getPageScrollOffset(getCurCanvasId());
                    verticalRange = getPageScrollOffset(pageCount);
                    return;
                }
                horizontalOffset = getPageScrollOffset(getCurCanvasId());
                // For right-to-left, the range comes from the offset of position 0, or -1 for
                // cover modes, instead of the padded count.
                horizontalRange = !isRightToLeft ? getPageScrollOffset(pageCount) : getPageScrollOffset(offset);
            }
            return;
        }

        // When the canvas differs from the tiling size on the layout axis, the range and offset
        // are zeroed and the cached copies keep their last values.
        if (isVertical) {
            if (canvasHeight2 != tilingHeight) {
                verticalRange = 0;
                verticalOffset = 0;
                return;
            }
        } else if (canvasWidth != tilingWidth) {
            horizontalRange = 0;
            horizontalOffset = 0;
            return;
        }

        // Continuous modes match no branch here, and their current values are copied into the
        // cache unchanged.
        if (mode == PagePresentationMode.SINGLE) {
            // Example: 3 pages, spacing 10 and width 1000 give 10*2 + 3000 = 3020.
            horizontalRange = (int) (pageLayout.pageSpacing * (pageCount - 1) + canvasWidth * pageCount);
            horizontalOffset = getPageScrollOffset(getCurCanvasId());
        } else if (mode == PagePresentationMode.FACING) {
            // Pages are paired into spreads. Example: 5 pages give ceil(2.5) = 3 spreads, so
            // spacing*2 + width*3.
            horizontalRange = (int) (pageLayout.pageSpacing * (int) (Math.ceil(pageCount / 2.0) - 1.0)
                    + canvasWidth * (int) Math.ceil(pageCount / 2.0));
            horizontalOffset = getPageScrollOffset(getCurCanvasId());
        } else if (mode == PagePresentationMode.FACING_COVER) {
            // The cover page stands alone, so one extra slot is counted. Example: 4 pages give
            // ceil(5/2) = 3 spreads.
            horizontalRange = (int) (pageLayout.pageSpacing * (int) (Math.ceil((pageCount + 1) / 2.0) - 1.0)
                    + canvasWidth * (int) Math.ceil((pageCount + 1) / 2.0));
            horizontalOffset = getPageScrollOffset(getCurCanvasId());
        } else if (mode == PagePresentationMode.SINGLE_VERT) {
            verticalRange = (int) (pageLayout.pageSpacing * (pageCount - 1) + canvasHeight2 * pageCount);
            verticalOffset = getPageScrollOffset(getCurCanvasId());
        } else if (mode == PagePresentationMode.FACING_VERT) {
            verticalRange = (int) (pageLayout.pageSpacing * (int) (Math.ceil(pageCount / 2.0) - 1.0)
                    + canvasHeight2 * (int) Math.ceil(pageCount / 2.0));
            verticalOffset = getPageScrollOffset(getCurCanvasId());
        } else if (mode == PagePresentationMode.FACING_COVER_VERT) {
            verticalRange = (int) (pageLayout.pageSpacing * (int) (Math.ceil((pageCount + 1) / 2.0) - 1.0)
                    + canvasHeight2 * (int) Math.ceil((pageCount + 1) / 2.0));
            verticalOffset = getPageScrollOffset(getCurCanvasId());
        }

        // Only the axis of the current layout is cached; the other axis keeps its old cached
        // values.
        if (isVertical) {
            cachedVerticalRange = verticalRange;
            cachedVerticalOffset = verticalOffset;
            return;
        }
        cachedHorizontalRange = horizontalRange;
        cachedHorizontalOffset = horizontalOffset;
    }

    @Override
    public int computeHorizontalScrollRange() {
        // With the canvas cache on, the live range is used. In non-continuous layouts with edge
        // effects, the cached range is used. Otherwise the full tiling width is the range.
        if (isCanvasCacheEnabled) {
            return horizontalRange;
        }
        if (edgeEffectsEnabled && !isContinuousLayout(presentationMode)
                && (canvasWidth == tilingWidth || pageLayout.fitsView)) {
            return cachedHorizontalRange;
        }
        return tilingWidth;
    }

    @Override
    public void computeScroll() {
        boolean scrollFinished = true;
        // This branch handles frames where neither page scroller is still moving.
        if (!horizontalScroller.computeScrollOffset() && !zoomScroller.computeScrollOffset()) {
            // A pending page jump is carried out before any fling step is applied.
            if (pageLayout.pendingPage != -1) {
                scrollToPage(pageLayout.targetPage);
            }

            // Without isAnimating2, the position moves by relative deltas. With it, the view is
            // placed absolutely, and the current page's scroll offset is added along the layout
            // axis when a page edge is reached.
            if (!isAnimating2) {
                if (scroller.computeScrollOffset()) {
                    int x = scroller.getCurrX() - getScrollX();
                    int y = scroller.getCurrY() - getScrollY();
                    if (x != 0 || y != 0) {
                        scrollBy(x, y);
                    }
                    scrollFinished = false;
                }
            } else if (scroller.computeScrollOffset()) {
                int offsetX = 0;
                int offsetY = 0;
                if (isPageEdgeReached()) {
                    if (isVerticalLayout(presentationMode)) {
                        if (isCanvasCacheEnabled) {
                            verticalOffset = getPageScrollOffset(getCurCanvasId());
                        }
                        offsetY = verticalOffset;
                    } else {
                        if (isCanvasCacheEnabled) {
                            horizontalOffset = getPageScrollOffset(getCurCanvasId());
                        }
                        offsetX = horizontalOffset;
                    }
                }
                if (scrollListeners != null) {
                    for (ScrollListener scrollListener : scrollListeners) {
                        scrollListener.onScrollOffsetChanged(pageLayout.scrollX, pageLayout.scrollY);
                    }
                }
                super.scrollTo(scroller.getCurrX() + offsetX, scroller.getCurrY() + offsetY);
                postInvalidateOnAnimation();
                scrollFinished = false;
            }

            // The fling has ended
            if (isLoading && scrollFinished) {
                isLoading = false;

                if (!pageLayout.fitsView) {
                    docState.refresh();
                }

                if (eventListener != null) {
                    eventListener.onFlingStop();
                }

                // The settle offsets are reset before listeners receive the final scroll offset.
                pageLayout.settleX = 0;
                pageLayout.settleY = 0;
                if (scrollListeners != null) {
                    for (ScrollListener scrollListener : scrollListeners) {
                        scrollListener.onScrollOffsetChanged(pageLayout.scrollX, pageLayout.scrollY);
                    }
                }
            }
            return;
        }

        // Page-by-page scrolling: track the page under the middle of the view
        OverScroller activeScroller = getActiveScroller();
        if (activeScroller == horizontalScroller) {
            pageLayout.currentPage = getPageAtScroll(canvasWidth / 2 + horizontalScroller.getCurrX());
        } else if (activeScroller == zoomScroller) {
            pageLayout.currentPage = getPageAtScroll(canvasHeight2 / 2 + zoomScroller.getCurrY());
        }

        if (isVerticalLayout(presentationMode)) {
            // When the content is larger than the canvas on the layout axis, the page is moved to
            // the max or min candidate depending on the reverse flag.
            if (tilingHeight > canvasHeight2) {
                if (!pageLayout.reverseVertical) {
                    pageLayout.currentPage = PageLayout.findMaxPage(pageLayout, pageLayout.currentPage);
                } else {
                    pageLayout.currentPage = PageLayout.findMinPage(pageLayout, pageLayout.currentPage);
                }
            }
        } else if (tilingWidth > canvasWidth) {
            if (!pageLayout.reverseHorizontal) {
                pageLayout.currentPage = PageLayout.findMaxPage(pageLayout, pageLayout.currentPage);
            } else {
                pageLayout.currentPage = PageLayout.findMinPage(pageLayout, pageLayout.currentPage);
            }
        }
        // Clamped to 1..pageCount, and becomes 1 when the document has zero pages.
        pageLayout.currentPage = Math.max(1, Math.min(pageLayout.currentPage, getPageCount()));
        // The native current page is set only when an update is needed and the layout is ready,
        // and then only if no scroll is pending or the page changed.
        if (pageLayout.needsPageUpdate
                && (!pageLayout.isScrollPending || pageLayout.currentPage != pageLayout.lastPage)
                && pageLayout.isReady) {
            SetCurrentPage(nativeCtrl, pageLayout.currentPage);
            requestRenderSafe();
        }

        super.scrollTo(activeScroller.getCurrX(), activeScroller.getCurrY());
        postInvalidateOnAnimation();
    }

    @Override
    public int computeVerticalScrollRange() {
        if (isCanvasCacheEnabled) {
            return verticalRange;
        }
        // Horizontal non-continuous layouts that fit the view report one canvas height, so they do
        // not scroll vertically.
        if (edgeEffectsEnabled && !isContinuousLayout(presentationMode)) {
            if (isVerticalLayout(presentationMode)) {
                if (canvasHeight2 == tilingHeight || pageLayout.fitsView) {
                    return cachedVerticalRange;
                }
            } else if (pageLayout.fitsView) {
                return canvasHeight2;
            }
        }
        return tilingHeight;
    }

    /**
     * Returns the thumbnail of the page cropped to its clip rect and rotated to the
     * page rotation; the remaining fractional margins are written to displayMargin.
     */
    public final Bitmap getRotatedThumbnail(int page, RectF displayMargin) {
        ThumbnailEntry thumbEntry = thumbManager.thumbnails.get(page);
        Bitmap bitmap = null;
        if (thumbEntry != null) {
            Bitmap pageBmp = thumbEntry.bitmap;
            Rect pageCropRect = thumbEntry.crop;
            Rect clipRect = thumbEntry.clipRect;
            if (pageBmp != null) {
                int pageRotation = getPageRotation();
                int bmpWidth = pageBmp.getWidth();
                int bmpHeight = pageBmp.getHeight();
                float degrees = 0.0F;
                int srcX = 0;
                int srcY = 0;

                // The flag makes sure docUnlockRead runs only if docLockReadSafe returned without
                // throwing.
                boolean locked = false;
                try {
                    docLockReadSafe();
                    locked = true;
                    // Cropping applies only when the page box value is not 1 and both rects are
                    // present. Otherwise the margins are zeroed.
                    if (GetPageBox(nativeCtrl) != 1 && pageCropRect != null && clipRect != null) {
                        // If either check fails, displayMargin is not written here and keeps the
                        // caller's values, and the full bitmap is used.
                        if (pageCropRect.getHeight() > 0.0 && clipRect.getWidth() > 0.0) {
                            // Margins as fractions of the crop box
                            double left = (clipRect.getX1() - pageCropRect.getX1()) / pageCropRect.getWidth();
                            double right = (pageCropRect.getX2() - clipRect.getX2()) / pageCropRect.getWidth();
                            double top = (pageCropRect.getY2() - clipRect.getY2()) / pageCropRect.getHeight();
                            double bottom = (clipRect.getY1() - pageCropRect.getY1()) / pageCropRect.getHeight();

                            // Handle the rotation of the page itself
                            double tmp;
                            // Rotates the four margins by quarter turns in the same cycle as the
                            // view-rotation switch below, where 1 means 90 degrees. Case 2 swaps
                            // opposite sides, and any other value leaves them as they are.
                            switch (pdfDoc.getPage(page).getRotation()) {
                                case 1:
                                    tmp = left;
                                    left = bottom;
                                    bottom = right;
                                    right = top;
                                    top = tmp;
                                    break;
                                case 2:
                                    tmp = left;
                                    left = right;
                                    right = tmp;
                                    tmp = top;
                                    top = bottom;
                                    bottom = tmp;
                                    break;
                                case 3:
                                    tmp = left;
                                    left = top;
                                    top = right;
                                    right = bottom;
                                    bottom = tmp;
                                    break;
                            }

                            double width = bmpWidth;
                            double leftPx = left * width;
                            double rightPx = (1.0 - right) * width;
                            double height = bmpHeight;
                            double topPx = top * height;
                            double bottomPx = (1.0 - bottom) * height;

                            // Start pixels are floored and end pixels are ceiled so the whole clip
                            // area is kept. The fractional leftovers, each in [0, 1) bitmap
                            // pixels, go to displayMargin. Example: leftPx 20.4 and rightPx 189.7
                            // give srcX 20, srcRight 190, margins 0.4 and 0.3, and width 170.
                            srcX = (int) leftPx;
                            int srcRight = (int) Math.ceil(rightPx);
                            srcY = (int) topPx;
                            int srcBottom = (int) Math.ceil(bottomPx);
                            displayMargin.set((float) (leftPx - srcX), (float) (topPx - srcY),
                                    (float) (srcRight - rightPx), (float) (srcBottom - bottomPx));
                            // From here on, the cropped size replaces the full bitmap size as the
                            // createBitmap region.
                            bmpWidth = srcRight - srcX;
                            bmpHeight = srcBottom - srcY;
                        }
                    } else {
                        displayMargin.set(0.0F, 0.0F, 0.0F, 0.0F);
                    }
                } catch (Exception ex) {
                    displayMargin.set(0.0F, 0.0F, 0.0F, 0.0F);
                } finally {
                    if (locked) {
                        docUnlockRead();
                    }
                }

                // The margins are rotated a second time for the view rotation, so they line up
                // with the rotated output bitmap. The degrees value feeds the matrix.
                switch (pageRotation) {
                    case 1: {
                        float left = displayMargin.left;
                        displayMargin.left = displayMargin.bottom;
                        displayMargin.bottom = displayMargin.right;
                        displayMargin.right = displayMargin.top;
                        displayMargin.top = left;
                        degrees = 90.0F;
                        break;
                    }
                    case 2: {
                        float left = displayMargin.left;
                        displayMargin.left = displayMargin.right;
                        displayMargin.right = left;
                        float top = displayMargin.top;
                        displayMargin.top = displayMargin.bottom;
                        displayMargin.bottom = top;
                        degrees = 180.0F;
                        break;
                    }
                    case 3: {
                        float left = displayMargin.left;
                        displayMargin.left = displayMargin.top;
                        displayMargin.top = displayMargin.right;
                        displayMargin.right = displayMargin.bottom;
                        displayMargin.bottom = left;
                        degrees = 270.0F;
                        break;
                    }
                }
                try {
                    Matrix m = new Matrix();
                    m.postRotate(degrees);
                    return Bitmap.createBitmap(pageBmp, srcX, srcY, bmpWidth, bmpHeight, m, true);
                } catch (Exception ex) {
                    // ignored
                } catch (OutOfMemoryError e) {
                    if (debugLogging) {
                        logWrapper(4, "Rotate thumbnail for page " + page + " ran out of memory", getCallerLine(true));
                    } else {
                        Log.e("PDFNet", "Rotate thumbnail for page " + page + " ran out of memory");
                    }
                    mLayoutHandler.onOutOfMemory();
                }
                // When createBitmap fails, the source bitmap is returned uncropped and unrotated,
                // while displayMargin has already been rotated.
                bitmap = pageBmp;
            }
            return bitmap;
        }
        return null;
    }

    /**
     * Same as {@link #setPageViewMode(ZoomMode)}, but animates the transition.
     *
     * @param zoomMode fitting mode
     * @param pivotX x coordinate of the pivot point
     * @param pivotY y coordinate of the pivot point
     * @param animate animate the transition if true, otherwise this call is same as
     *                {@link #setPageViewMode(ZoomMode)}
     */
    public void setPageViewModeAnimated(ZoomMode zoomMode, int pivotX, int pivotY, boolean animate) {
        if (!animate) {
            setPageViewMode(zoomMode);
            return;
        }

        mDocRenderer.animating = true;

        // In canvas-cache mode the offset is refreshed first, so the visible rects below are based
        // on the current page.
        if (isCanvasCacheEnabled) {
            if (isVerticalLayout(presentationMode)) {
                verticalOffset = getPageScrollOffset(getCurCanvasId());
            } else {
                horizontalOffset = getPageScrollOffset(getCurCanvasId());
            }
        }

        updateVisibleRects(verticalOffset);
        float x = pivotX;
        float y = pivotY;
        saveTouchPoint(x, y);
        // The snapshot at the pivot records the start state, so it must be taken before the view
        // mode changes.
        drawSnapshot(x, y);

        mPageIndices.clear();
        setPageViewMode(zoomMode);
        scrollToCurrentPage();

        refreshTileRects(verticalOffset);
        updateViewRects();

        boolean continuousMode = isContinuousLayout(presentationMode);
        boolean verticalMode = isVerticalLayout(presentationMode);

        // Offset rects so that they display at the proper position on the view
        if (!continuousMode) {
            RectF endRect = zoomEndRect;
            if (verticalMode) {
                endRect.top += (float) getScrollY();
                zoomEndRect.bottom += (float) getScrollY();
            } else {
                endRect.left += (float) getScrollX();
                zoomEndRect.right += (float) getScrollX();
            }

            for (int i = 0; i < zoomEndPageRects.size(); i++) {
                RectF ar = zoomEndPageRects.valueAt(i);
                if (verticalMode) {
                    ar.top += (float) getScrollY();
                    ar.bottom += (float) getScrollY();
                } else {
                    ar.left += (float) getScrollX();
                    ar.right += (float) getScrollX();
                }
            }
        }

        if (eventListener != null) {
            eventListener.onDoubleTapZoomAnimationBegin();
        }

        mDocRenderer.start(zoomStartRect, zoomEndRect, zoomStartPageRects, zoomEndPageRects);
        // The pending flag is set only after the animation has started.
        doubleTapZoomPending = true;
    }
}
