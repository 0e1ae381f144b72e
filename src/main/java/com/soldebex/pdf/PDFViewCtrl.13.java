package com.soldebex.pdf;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.widget.OverScroller;
import com.soldebex.pdf.controls.FindTextOverlay;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;

public class PDFViewCtrl extends ViewGroup {
    public static final String TAG = PDFViewCtrl.class.getName();
    public boolean mIsDrawingEnabled;
    public ArrayList<ScrollOffsetListener> scrollListeners;
    public ViewEventListener eventListener;
    public boolean mAnnotationsVisible;
    public int mBackgroundColor;
    public float densityScale;
    public int mTileSize;
    public boolean isFlinging;
    public Bitmap backBuffer;
    public float flingDistance;
    public boolean isDrawing;
    public StateListener stateListener;
    public boolean pinchZoomScroll;
    public final Lock canvasLock;
    public PointF lastTouchPoint;
    public final Lock renderLock2;
    public int canvasWidth;
    public int canvasHeight2;
    public int tilingWidth;
    public int tilingHeight;
    public int touchSlop;
    public boolean mRotateWithText;
    public boolean isCanvasCacheEnabled;
    public SparseIntArray mPageRotations;
    public SparseIntArray mPageOrder;
    public final FindTextHandler findTextHandler2;
    public SparseArray<double[]> mPageMatrices;
    public boolean reloadThumbs;
    public int mLayoutMode;
    public boolean doubleTapPending;
    public int freeTileId;
    public boolean preRenderingTiles;
    public boolean hitMinZoom;
    public CopyOnWriteArrayList<PageChangeListener> pageChangeListeners;
    public double currentZoom;
    public double minZoom;
    public double maxZoom;
    public PagePresentationMode presentationMode;
    public int mMaxPages;
    public PDFDoc pdfDoc;
    public OverScroller horizontalScroller;
    public OverScroller zoomScroller;
    public Matrix pageMatrix;
    public PageLayoutInfo pageLayout;
    public int cachedHorizontalOffset;
    public boolean isRightToLeft;
    public LayoutState docState;

    public static final class FindTextHandler extends Handler {

        public final WeakReference<PDFViewCtrl> ctrlRef;

        public FindTextHandler(PDFViewCtrl ctrl) {
            this.ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            // The view is held only weakly, so a queued message does not keep a detached view
            // alive; a collected view makes the message a no-op.
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null && ctrl.findTextOverlay != null) {
                // Progress arrives as a fraction and is scaled to a whole percent, so 0.427
                // becomes 42 after truncation; a negative value is not passed on.
                int findTextProgress = (int) ((float) GetFindTextProgress(ctrl.nativeCtrl) * 100.0F);
                if (findTextProgress >= 0) {
                    Objects.requireNonNull((FindTextOverlay) ctrl.findTextOverlay);
                }
            }
        }
    }

    public static final class PageRenderHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public PageRenderHandler(PDFViewCtrl ctrl) {
            this.ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null) {
                if (ctrl.mAreaListeners != null) {
                    // The payload must be a Vector holding the page number, the changed box, the
                    // ramp step and the step count, in that order; any other object is ignored,
                    // and other element types throw on the casts below.
                    if (msg.obj instanceof Vector<?>) {
                        @SuppressWarnings("unchecked")
                        Vector<Object> d = (Vector<Object>) msg.obj;
                        int pageNum = ((Integer) d.elementAt(0));
                        int[] bbox = (int[]) d.elementAt(1);
                        int ramp_step = ((Integer) d.elementAt(2));
                        int step_count = ((Integer) d.elementAt(3));
                        for (RenderListener listener : ctrl.mAreaListeners) {
                            listener.onAreaChanged(pageNum, bbox, ramp_step, step_count);
                        }
                    }
                }
            }
        }
    }

    public static final class CustomEventHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public CustomEventHandler(PDFViewCtrl ctrl) {
            this.ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null) {
                if (ctrl.eventListener != null) {
                    // The message content is not forwarded; listeners always receive null.
                    ctrl.eventListener.onCustomEvent(null);
                }
            }
        }
    }

    public interface CanvasSizeListener {
        void onCanvasSizeChanged();
    }

    public interface TextCallback {
        void onText(String text);
    }

    public enum RequestType {
        PAGE(0), THUMB(1), NAMED_DESTS(2), OUTLINE(3),
        FINISHED(4), FAILED(5), OPENED(6);

        public final int value;

        RequestType(int value) {
            this.value = value;
        }

        /**
         * Lookup from the numeric code back to the constant; each code is used by only one
         * constant.
         */
        public static SparseArray<RequestType> byValue = new SparseArray<>(values().length);

        static {
            for (RequestType t : values()) {
                byValue.put(t.value, t);
            }
        }

    }

    public enum EventPhase {
        BEGIN(-1), ONGOING(0), END(1), SILENT(0);

        EventPhase(int value) {
        }
    }

    public enum ClipMode {
        STRUCTURAL(0), RECTANGULAR(1);

        public final int value;

        ClipMode(int value) {
            this.value = value;
        }
    }

    public enum PagePresentationMode {

        SINGLE(1), SINGLE_CONT(2), FACING(3), FACING_CONT(4),
        FACING_COVER(5), FACING_COVER_CONT(6), SINGLE_VERT(7), FACING_VERT(8), FACING_COVER_VERT(9);

        public static SparseArray<PagePresentationMode> valueMap;

        public final int value;

        PagePresentationMode(int value) {
            this.value = value;
        }

        static {
            valueMap = new SparseArray<>(values().length);
            for (PagePresentationMode mode : PagePresentationMode.values()) {
                valueMap.put(mode.value, mode);
            }
        }

        /**
         * Returns null for a code with no matching mode.
         */
        public static PagePresentationMode fromValue(int value) {
            return valueMap.get(value);
        }
    }

    public static final class CacheMode {
        public static final int[] values = {1, 2, 3, 4};

        protected CacheMode() {
        }
    }

    public final class PageLayoutInfo {
        public int initialCanvasId;
        public int targetPage;
        public boolean flingLeft;
        public boolean flingUp;
        public boolean navigating;
        public float velocityX;
        public float velocityY;
        public float distanceX;
        public float distanceY;
        public boolean edgeHandled;
        public boolean atEdge;
        public boolean canvasChangePending;
        public boolean canvasOverride;
        public boolean needsHorizontalFix;
        public boolean needsVerticalFix;
        public boolean misaligned;
        public int scrollPage;       // the page we should render at
        public int firstPage;
        public int visiblePage;      // the page that is visible to user
        public int startCanvasId;
        public int startPage;
        public int pageCount;
        public int lastPageCount;
        public int maxPageIndex;
        public final float flingThreshold;
        public final float edgeMargin;
        public float pageGap;
        public int pendingPageCount;
        public int savedScrollX;
        public int savedScrollY;
        public int targetScrollX;
        public int targetScrollY;
        public final int scrollDuration;
        public int basePage;

        public int stepCount;
        public boolean handled;
        public boolean isLayoutPending;
        public boolean ready;
        public boolean armed;
        public boolean dirty;

        public PDFViewCtrl outer = PDFViewCtrl.this;

        /**
         * The fling threshold is given in dp and stored in pixels; the page gap (10dp) and edge
         * margin (30dp) are fixed.
         */
        public PageLayoutInfo(int duration, int flingThresholdDp) {
            pageGap = dpToPx(10.0f);
            // -1 means no navigation target has been chosen yet.
            targetPage = -1;
            flingLeft = false;
            flingUp = false;
            navigating = false;
            edgeHandled = false;
            canvasChangePending = false;
            canvasOverride = false;
            armed = false;
            handled = false;
            ready = false;
            flingThreshold = dpToPx(flingThresholdDp);
            scrollDuration = duration;
            edgeMargin = dpToPx(30.0f);
            misaligned = false;
            needsHorizontalFix = false;
            needsVerticalFix = false;
            dirty = false;
        }

        // lowest page number among the pages laid out on the canvas of the given page
        public final int getFirstPageOnCanvas(int page) {
            // Any failure reading the page rectangles leaves the given page as the answer.
            try {
                double[] pageRects = getPageRectsForCtrl(outer, page);
                if (pageRects != null) {
                    // five values per page, the page number first
                    int numRects = pageRects.length / 5;
                    for (int i = 0; i < numRects; i++) {
                        int rectPage = (int) pageRects[i * 5];
                        if (rectPage < page) {
                            page = rectPage;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            return page;
        }

        // highest page number among the pages laid out on the canvas of the given page
        public final int getLastPageOnCanvas(int page) {
            try {
                double[] pageRects = getPageRectsForCtrl(outer, page);
                if (pageRects != null) {
                    int numRects = pageRects.length / 5;
                    for (int i = 0; i < numRects; i++) {
                        int rectPage = (int) pageRects[i * 5];
                        if (rectPage > page) {
                            page = rectPage;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            return page;
        }

        // update the page range corresponding to the specific display canvas, also initialize all params
        public final PageLayoutInfo reset() {
            scrollPage = getCurrentPage();
            firstPage = scrollPage;
            basePage = firstPage;
            targetPage = -1;
            pageCount = getPageCount();
            // During a navigation the starting canvas and page are kept, so a reset mid-scroll
            // still knows where the scroll began.
            if (!navigating) {
                isLayoutPending = false;
                startCanvasId = getCurCanvasId();
                startPage = getCurrentPage();
            }

            // The last reachable index can exceed the page count, because a spread may end with a
            // blank slot.
            maxPageIndex = pageCount;
            PagePresentationMode pagePresentationMode = getPagePresentationMode();
            if (pagePresentationMode == PagePresentationMode.FACING || pagePresentationMode == PagePresentationMode.FACING_VERT) {
                // add blank page if needed, as page count increase with steps = 2
                maxPageIndex = isEven(pageCount) ? pageCount : (pageCount + 1);
            } else if (pagePresentationMode == PagePresentationMode.FACING_COVER || pagePresentationMode == PagePresentationMode.FACING_COVER_VERT) {
                // add blank page if needed, as page count increase with steps = 2
                maxPageIndex = isEven(pageCount) ? (pageCount + 1) : pageCount;
            }

            handled = false;
            ready = true;
            edgeHandled = false;
            atEdge = false;
            dirty = false;
            if (eventListener != null)
                eventListener.onReleaseEdgeEffects();

            needsHorizontalFix = false;
            needsVerticalFix = false;
            // The scroll axis is checked first. A size mismatch along it sets misaligned; a
            // mismatch only across it sets the matching fix flag instead.
            if (isVerticalLayout(pagePresentationMode)) {
                if (canvasHeight2 != tilingHeight) {
                    misaligned = true;
                } else if (canvasWidth != tilingWidth) {
                    misaligned = false;
                    needsVerticalFix = true;
                } else {
                    misaligned = false;
                }
            } else {
                if (canvasWidth != tilingWidth) {
                    misaligned = true;
                } else if (canvasHeight2 != tilingHeight) {
                    misaligned = false;
                    needsHorizontalFix = true;
                } else {
                    misaligned = false;
                }
            }

            // While a canvas change is in flight, the visible page is read from the scroll
            // position rather than the current canvas id.
            if (canvasChangePending) {
                canvasOverride = true;
                if (isVerticalLayout(pagePresentationMode)) {
                    visiblePage = getCurrentPageNumber();
                } else {
                    visiblePage = getPageAtCenter();
                }
            } else {
                visiblePage = getCurCanvasId();
            }

            if (!navigating) {
                if (isVerticalLayout(pagePresentationMode)) {
                    savedScrollX = getScrollX();
                    savedScrollY = (misaligned || isCanvasCacheEnabled) ? 0 : getScrollY();
                } else {
                    savedScrollX = (misaligned || isCanvasCacheEnabled) ? getScrollX() : 0;
                    savedScrollY = getScrollY();
                }
                // Listeners hear the saved offsets only when no navigation is running.
                if (scrollListeners != null) {
                    for (ScrollOffsetListener scrollOffsetListener : scrollListeners) {
                        scrollOffsetListener.onScrollOffsetChanged(savedScrollX, savedScrollY);
                    }
                }
            }

            stepCount = 0;

            return this;
        }

        public final void scrollToPage(int page, int duration) {
            int deltaX, deltaY;
            navigating = true;

            int currentCanvasId = getCurCanvasId();
            // When leaving a canvas with caching on, its scroll offsets are stored under its
            // canvas id so they can be restored on return.
            if (isCanvasCacheEnabled && currentCanvasId != page) {
                mPageRotations.put(currentCanvasId, getHorizontalScroll());
                mPageOrder.put(currentCanvasId, getVerticalScroll());
            }

            // The target may land on the blank slot of a spread, but the render page never goes
            // past the real count: with 5 pages in facing mode, a request for 9 gives target 6 and
            // render page 5.
            targetPage = Math.max(1, Math.min(page, maxPageIndex));
            scrollPage = Math.max(1, Math.min(page, pageCount));
            // Going back to the canvas where the navigation began restores the page recorded then.
            if (targetPage == startCanvasId) {
                scrollPage = startPage;
            }
            int currentScrollX = getScrollX();
            int currentScrollY = getScrollY();
            if (isVerticalLayout(outer.presentationMode)) {
                // If an animation is still running, the new scroll starts from its current
                // position, so the view does not jump back to the stale scroll value.
                // computeScrollOffset also advances the scroller.
                currentScrollY = zoomScroller.computeScrollOffset() ? zoomScroller.getCurrY() : getScrollY();
                targetScrollY = getPageScrollOffset(targetPage);
            } else {
                currentScrollX = horizontalScroller.computeScrollOffset() ? horizontalScroller.getCurrX() : getScrollX();
                targetScrollX = getPageScrollOffset(targetPage);
            }

            // Only the first scroll of a navigation records the starting canvas; chained scrolls
            // keep it.
            if (!canvasChangePending) {
                initialCanvasId = currentCanvasId;
            }

            if (isCanvasCacheEnabled) {
                // Already on the target canvas, the view snaps to whichever of this canvas or the
                // next is nearer. Facing modes step two pages, and right-to-left goes to the lower
                // number.
                if (visiblePage == targetPage) {
                    PagePresentationMode pagePresentationMode = getPagePresentationMode();
                    int oneOrTwo = 1;
                    if (pagePresentationMode == PagePresentationMode.FACING || pagePresentationMode == PagePresentationMode.FACING_COVER ||
                            pagePresentationMode == PagePresentationMode.FACING_VERT || pagePresentationMode == PagePresentationMode.FACING_COVER_VERT) {
                        oneOrTwo = 2;
                    }
                    int nextPage;
                    if (!isVerticalLayout(pagePresentationMode)) {
                        nextPage = visiblePage + (isRightToLeft ? -oneOrTwo : oneOrTwo);
                        int nextCanvasOffset = getPageScrollOffset(nextPage);
                        int thisDiffX = Math.abs(currentScrollX - getPageScrollOffset(visiblePage));
                        int nextDiffX = Math.abs(currentScrollX + canvasWidth - nextCanvasOffset);
                        if (thisDiffX > nextDiffX) {
                            // Rests one canvas width plus the gap before the next canvas's offset,
                            // which is the end of the current canvas.
                            targetScrollX = nextCanvasOffset - canvasWidth - (int) pageLayout.pageGap;
                        }
                    } else {
                        nextPage = visiblePage + oneOrTwo;
                        int nextCanvasOffset = getPageScrollOffset(nextPage);
                        int thisDiffY = Math.abs(currentScrollY  - getPageScrollOffset(visiblePage));
                        int nextDiffY = Math.abs(currentScrollY + canvasHeight2 - nextCanvasOffset);
                        if (thisDiffY > nextDiffY) {
                            targetScrollY = nextCanvasOffset - canvasHeight2 - (int) pageLayout.pageGap;
                        }
                    }
                } else if (!isVerticalLayout(outer.presentationMode)) {
                    // Moving back with caching on, the scroll stops one canvas width plus the gap
                    // before the visible canvas's offset.
                    if (visiblePage > targetPage && !isRightToLeft || visiblePage < targetPage && isRightToLeft) {
                        int nextCanvasOffset = getPageScrollOffset(visiblePage);
                        targetScrollX = nextCanvasOffset - canvasWidth - (int) pageLayout.pageGap;
                    }
                } else {
                    if (visiblePage > targetPage) {
                        int nextCanvasOffset = getPageScrollOffset(visiblePage);
                        targetScrollY = nextCanvasOffset - canvasHeight2 - (int) pageLayout.pageGap;
                    }
                }
            }

            if (isVerticalLayout(outer.presentationMode)) {
                deltaY = targetScrollY - currentScrollY;
                if (duration < 0) {
                    // A negative duration means one scaled to the distance and capped at 1000 ms:
                    // 540px on a 1080px view with a 400 ms base gives 200 ms.
                    duration =
                            Math.min(1000, (int) (((float) Math.abs(deltaY)) / outer.getHeight() * scrollDuration));
                }
                zoomScroller.startScroll(0, currentScrollY, 0, deltaY, duration);
            } else {
                deltaX = targetScrollX - currentScrollX;
                if (duration < 0) {
                    duration =
                            Math.min(1000, (int) (((float) Math.abs(deltaX)) / outer.getWidth() * scrollDuration));
                }
                horizontalScroller.startScroll(currentScrollX, 0, deltaX, 0, duration);
            }
            // Set before the neighbours are cached, so a later reset treats the view as changing
            // canvas.
            canvasChangePending = true;
            // The page rectangles for the target, the visible page and their neighbours are
            // fetched ahead, so the pages on either side of the move are ready.
            cachePageInfo(targetPage);
            if (canGoPrev(targetPage, targetPage)) {
                cachePageInfo(getPreviousPage(targetPage));
            }
            if (canGoNext(targetPage, targetPage)) {
                cachePageInfo(getNextPage(targetPage));
            }
            if (visiblePage != targetPage) {
                cachePageInfo(visiblePage);
                if (canGoPrev(visiblePage, visiblePage)) {
                    cachePageInfo(getPreviousPage(visiblePage));
                }
                if (canGoNext(visiblePage, visiblePage)) {
                    cachePageInfo(getNextPage(visiblePage));
                }
            }
            invalidate();
        }

        public final boolean onFling2(float velocityX, float velocityY) {
            // A fling is taken at most once per reset; after it, further flings return false until
            // reset() runs again.
            if (!ready || handled) {
                return false;
            }

            if (eventListener != null) {
                eventListener.onReleaseEdgeEffects();
            }

            boolean ok = false;
            if (isVerticalLayout(outer.presentationMode)) {
                if (Math.abs(velocityY) > flingThreshold) {
                    // A negative velocity means the content moves up or left, which leads forward.
                    // Right-to-left layouts swap the horizontal directions.
                    if (velocityY < 0) {
                        flingUp = true;
                        if (canGoNext()) {
                            targetPage = getNextPageOfCurrent();
                            scrollToPage(targetPage, -1);
                            ok = true;
                        }
                    } else {
                        flingUp = false;
                        if (canGoPrevious()) {
                            targetPage = getPreviousPageOfCurrent();
                            scrollToPage(targetPage, -1);
                            ok = true;
                        }
                    }
                }
            } else {
                if (Math.abs(velocityX) > flingThreshold) {
                    if (velocityX < 0) {
                        flingLeft = true;
                        if (!isRightToLeft) {
                            if (canGoNext()) {
                                targetPage = getNextPageOfCurrent();
                                scrollToPage(targetPage, -1);
                                ok = true;
                            }
                        } else {
                            if (canGoPrevious()) {
                                targetPage = getPreviousPageOfCurrent();
                                scrollToPage(targetPage, -1);
                                ok = true;
                            }
                        }
                    } else {
                        flingLeft = false;
                        if (isRightToLeft) {
                            if (canGoNext()) {
                                targetPage = getNextPageOfCurrent();
                                scrollToPage(targetPage, -1);
                                ok = true;
                            }
                        } else {
                            if (canGoPrevious()) {
                                targetPage = getPreviousPageOfCurrent();
                                scrollToPage(targetPage, -1);
                                ok = true;
                            }
                        }
                    }
                }
            }
            // No page change: the fling was too slow, or there was no page that way. The view
            // snaps instead, and the call still reports the fling as handled.
            if (!ok) {
                atEdge = true;
                int viewWidth = getWidth();
                int viewHeight = getHeight();
                int currentScrollX = getScrollX();
                int currentScrollY = getScrollY();
                boolean verticalLayout = isVerticalLayout(outer.presentationMode);
                if (verticalLayout) {
                    currentScrollY = zoomScroller.computeScrollOffset()
                            ? zoomScroller.getCurrY() : getScrollY();
                } else {
                    currentScrollX = horizontalScroller.computeScrollOffset()
                            ? horizontalScroller.getCurrX() : getScrollX();
                }

                int destPage = visiblePage;
                int scrollOffsetX = 0;
                int scrollOffsetY = 0;
                if (verticalLayout) {
                    scrollOffsetY = currentScrollY - getPageScrollOffset(destPage);
                } else {
                    scrollOffsetX = currentScrollX - getPageScrollOffset(destPage);
                }

                PagePresentationMode pagePresentationMode = getPagePresentationMode();
                // Only plain facing counts a two-page start here. The cover modes use 1, so the
                // first previous check uses a bound of 1.
                int oneOrTwo = 1;
                if (pagePresentationMode == PagePresentationMode.FACING || pagePresentationMode == PagePresentationMode.FACING_VERT) {
                    oneOrTwo = 2;
                }

                boolean isPrev = false;
                boolean isNext = false;
                if (verticalLayout) {
                    int startPageIndex = oneOrTwo;
                    isPrev = visiblePage > startPageIndex;
                    isNext = visiblePage < pageCount;
                } else {
                    if (!isRightToLeft) {
                        int startPageIndex = oneOrTwo;
                        isPrev = visiblePage > startPageIndex;
                        isNext = visiblePage < pageCount;
                    } else {
                        int startPageIndex = oneOrTwo;
                        isPrev = visiblePage < maxPageIndex;
                        isNext = visiblePage > startPageIndex;
                    }
                }

                if (verticalLayout) {
                    if ((scrollOffsetY < 0) && isPrev
                            && (Math.abs(scrollOffsetY) > (viewHeight / 2))) {
                        destPage = getPreviousPage(destPage);
                    } else if (scrollOffsetY > 0 && isNext && (isCanvasCacheEnabled ? (getScrollY() - pageLayout.savedScrollY) : scrollOffsetY) > (viewHeight / 2)) {
                        destPage = getNextPage(destPage);
                    }
                } else {
                    if ((scrollOffsetX < 0) && isPrev
                            && (Math.abs(scrollOffsetX) > (viewWidth / 2))) {
                        if (!isRightToLeft) {
                            destPage = getPreviousPage(destPage);
                        } else {
                            destPage = getNextPage(destPage);
                        }
                    } else if (scrollOffsetX > 0 && isNext && (isCanvasCacheEnabled ? (getScrollX() - pageLayout.savedScrollX) : scrollOffsetX) > (viewWidth / 2)) {
                        if (isRightToLeft) {
                            destPage = getPreviousPage(destPage);
                        } else {
                            destPage = getNextPage(destPage);
                        }
                    }
                }
                scrollToPage(destPage, -1);
            }
            handled = true;
            return true;
        }

        public final void cachePageInfo(int page) {
            // Pages outside 1..maxPageIndex, pages already cached, or any call with no document do
            // nothing.
            if (pdfDoc == null || page <= 0 || page > maxPageIndex) {
                return;
            }

            if (mPageMatrices.get(page) != null) {
                return;
            }

            try {
                double[] pageRects = getPageRectsForCtrl(outer, page);
                if (pageRects == null) {
                    return;
                }

                int numRects = pageRects.length / 5;
                boolean valid = true;
                // Rectangles are kept only if they belong to this page: the same page in single
                // modes, or this page or the one before in the facing modes (page 5 accepts 4 and
                // 5). Rejected or failed lookups are not stored, so a later call tries again.
                for (int i = 0; i < numRects; i++) {
                    int startPage = (int) pageRects[i * 5];
                    PagePresentationMode mode = getPagePresentationMode();
                    if (mode == PagePresentationMode.SINGLE || mode == PagePresentationMode.SINGLE_VERT) {
                        if (startPage != page) {
                            valid = false;
                        }
                    } else if (mode == PagePresentationMode.FACING || mode == PagePresentationMode.FACING_VERT) {
                        if (startPage > page || startPage < page - 1) {
                            valid = false;
                        }
                    } else if (mode == PagePresentationMode.FACING_COVER || mode == PagePresentationMode.FACING_COVER_VERT) {
                        if (startPage > page || startPage < page - 1) {
                            valid = false;
                        }
                    }
                }

                if (valid) {
                    mPageMatrices.put(page, pageRects);
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * The last page, or a page past it, comes back unchanged.
         */
        public final int getNextPage(int page) {
            PagePresentationMode mode = getPagePresentationMode();
            int currentPageCount = getPageCount();
            int result = page;
            if (mode == PagePresentationMode.SINGLE || mode == PagePresentationMode.SINGLE_VERT) {
                if (page < currentPageCount) {
                    result = page + 1;
                }
            } else if (mode == PagePresentationMode.FACING || mode == PagePresentationMode.FACING_VERT) {
                if (page < currentPageCount) {
                    result = page + 2;
                    if (result > currentPageCount) {
                        // An overshoot lands on the final slot, blank included. In facing mode
                        // with 5 pages, page 4 gives 6.
                        result = isEven(pageCount) ? currentPageCount : (currentPageCount + 1);
                    }
                }
            } else if (mode == PagePresentationMode.FACING_COVER || mode == PagePresentationMode.FACING_COVER_VERT) {
                if (page < currentPageCount) {
                    result = page + 2;
                    if (result > currentPageCount) {
                        result = isEven(pageCount) ? (currentPageCount + 1) : currentPageCount;
                    }
                }
            }
            return result;
        }

        public final boolean isScrolling() {
            return navigating;
        }

        public final int getStartCanvasId() {
            return startCanvasId;
        }

        public final boolean isPageScrolling() {
            return canvasChangePending;
        }

        public final int getSavedScrollX() {
            return savedScrollX;
        }

        public final int getSavedScrollY() {
            return savedScrollY;
        }

        /**
         * This returns the misaligned flag, set in reset().
         */
        public final boolean hasPendingScrollX() {
            return misaligned;
        }

        /**
         * This returns the horizontal-fix flag, set in reset().
         */
        public final boolean hasPendingScrollY() {
            return needsHorizontalFix;
        }

        /**
         * This returns the vertical-fix flag, set in reset().
         */
        public final boolean hasPendingCanvasChange() {
            return needsVerticalFix;
        }

        public final boolean canGoPrevious() {
            return canGoPrev(firstPage, visiblePage);
        }

        public final boolean canGoPrev(int currentPage, int visiblePage) {
            // A one-page document never moves in either direction.
            if (pageCount <= 1) {
                return false;
            }
            PagePresentationMode mode = getPagePresentationMode();
            boolean result;
            if (mode == PagePresentationMode.SINGLE || mode == PagePresentationMode.SINGLE_VERT) {
                result = (currentPage > 1);
            } else if (mode == PagePresentationMode.FACING || mode == PagePresentationMode.FACING_VERT) {
                // In facing mode, the first spread holds pages 1-2, so going back needs a visible
                // page above 2.
                result = pageCount > 2 && visiblePage > 2;
            } else if (mode == PagePresentationMode.FACING_COVER || mode == PagePresentationMode.FACING_COVER_VERT) {
                result = visiblePage >= 2;
            } else {
                result = false;
            }
            return result;
        }

        public final boolean canGoNext() {
            return canGoNext(firstPage, visiblePage);
        }

        public final boolean canGoNext(int currentPage, int visiblePage) {
            if (pageCount <= 1) {
                return false;
            }
            PagePresentationMode mode = getPagePresentationMode();
            boolean result;
            if (mode == PagePresentationMode.SINGLE || mode == PagePresentationMode.SINGLE_VERT) {
                result = currentPage < pageCount;
            } else if (mode == PagePresentationMode.FACING || mode == PagePresentationMode.FACING_VERT) {
                result = pageCount > 2 && visiblePage < pageCount;
            } else if (mode == PagePresentationMode.FACING_COVER || mode == PagePresentationMode.FACING_COVER_VERT) {
                result = visiblePage < pageCount;
            } else {
                result = false;
            }
            return result;
        }

        public final int getPreviousPageOfCurrent() {
            return getPreviousPage(visiblePage);
        }

        /**
         * A page with nothing before it comes back unchanged. In facing mode pages 1 to 3 stay
         * put; in the cover modes pages 1 and 2 do.
         */
        public final int getPreviousPage(int page) {
            PagePresentationMode mode = getPagePresentationMode();
            int result = page;
            if (mode == PagePresentationMode.SINGLE || mode == PagePresentationMode.SINGLE_VERT) {
                if (page > 1) {
                    result = page - 1;
                }
            } else if (mode == PagePresentationMode.FACING || mode == PagePresentationMode.FACING_VERT) {
                if (page > 3) {
                    result = page - 2;
                }
            } else if (mode == PagePresentationMode.FACING_COVER || mode == PagePresentationMode.FACING_COVER_VERT) {
                if (page > 2) {
                    result = page - 2;
                }
            }
            return result >= 0 ? result : page;
        }

        public final int getNextPageOfCurrent() {
            return getNextPage(visiblePage);
        }
    }
}
