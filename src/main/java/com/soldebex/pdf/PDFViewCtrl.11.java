package com.soldebex.pdf;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.OverScroller;
import android.widget.VideoView;
import com.soldebex.pdf.controls.FindTextOverlay;
import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.locks.Lock;

public class PDFViewCtrl extends ViewGroup {

    public static final String TAG = PDFViewCtrl.class.getName();
    public static boolean debugEnabled = false;
    public static boolean debugLogging = false;

    public float mScale;
    public ViewEventListener eventListener;
    public boolean doubleTapPending;
    public float mPivotY;
    public boolean mIsPanning;
    public int horizontalPageOffset;
    public MotionEvent lastDownEvent;
    public boolean mIsInitialized;
    public float currentZoom2;
    public float maxZoom2;
    public int touchState;
    public float lastScaleFactor;
    public float lastScaleSpan;
    public PointF lastTouchPoint2;
    public boolean isFlinging3;
    public ZoomMode2 preferredViewMode;
    public boolean mIsPanningTemp;
    public PointF lastTouchPoint;
    public final Lock canvasLock;
    public int canvasWidth;
    public int canvasHeight2;
    public int tilingWidth;
    public int tilingHeight;
    public int firstVisiblePage;
    public int horizontalOffset;
    public int canvasHeight;
    public int cachedVerticalOffset;
    public RectF visibleRect;
    public SparseArray<RectF> pageRects2;
    public int mRenderFlags;
    public boolean isCanvasCacheEnabled;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector mScaleDetector;
    public final DeferredHandler mLayoutHandler;
    public final CallbackHandler layoutHandler;
    public final DeferredLayoutHandler longPressHandler;
    public final SingleTapHandler layoutHandler2;
    public final CustomEventHandler ctrlHandler;
    public final AnimationHandler findTextHandler;
    public final FindTextHandler findTextHandler2;
    public boolean mIsDirtyPage;
    public boolean mIsLaidOut;
    public boolean mIsScaled;
    public int renderState;
    public boolean isInitialized;
    public boolean isLoading;
    public boolean isRendering;
    public boolean isDirty;
    public boolean isDrawing;
    public boolean fitPageCriteriaOverridden;
    public int pageSlideState;
    public boolean hitMinZoom;
    public int lastRenderedPage;
    public int currentPageSnapshot;
    public boolean forceTileLayout;
    public double minZoom;
    public double maxZoom;
    public ZoomMode viewMode;
    public double currentFitZoom;
    public double fitZoom;
    public double fitZoomX;
    public double currentZoom;
    public ZoomMode2 currentViewMode;
    public ZoomMode2 lastZoomMode;
    public PagePresentationMode presentationMode;
    public int lastPageIndex;
    public boolean mIsDoubleTapEnabled;
    public Paint backgroundPaint;
    public Paint borderPaint;
    public Paint borderPaint2;
    public Paint annotPaint;
    public PDFDoc pdfDoc;
    public OverScroller overScroller;
    public Matrix viewMatrix;
    public boolean mIsHidden;
    public int mThumbWidth;
    public boolean needsForcePageSize;
    public ViewerState docState;
    // pointer to the native control
    public long nativeCtrl;

    /**
     * Holds the view weakly, so a queued message does not keep a detached view alive. Messages
     * arriving after the view is collected are dropped.
     */
    public static final class FindTextHandler extends Handler {
        public final WeakReference<PDFViewCtrl> viewRef;

        @Override
        public final void handleMessage(Message message) {
            PDFViewCtrl ctrl = viewRef.get();
            if (ctrl != null && ctrl.findTextOverlay != null
                    && (int) ((float) PDFViewCtrl.GetFindTextProgress(ctrl.nativeCtrl) * 100.0F) >= 0) {
                Objects.requireNonNull((FindTextOverlay) ctrl.findTextOverlay);
            }
        }

        public FindTextHandler(PDFViewCtrl ctrl) {
            viewRef = new WeakReference<>(ctrl);
        }
    }

    /**
     * Listeners get the page buffer only when the message object is a Vector. Its elements must be
     * an Integer, an int array, an Integer and an Integer, in that order, or the casts throw.
     */
    public static final class PageBufferHandler extends Handler {
        public final WeakReference<PDFViewCtrl> viewRef;

        @Override
        public final void handleMessage(Message message) {
            PDFViewCtrl ctrl = viewRef.get();
            if (ctrl != null && ctrl.pageBufferListeners != null) {
                Object obj = message.obj;
                if (obj instanceof Vector) {
                    // the message carries: number, pixel buffer, width, height
                    Vector vector = (Vector) obj;
                    int pageNum = (Integer) vector.elementAt(0);
                    int[] pixels = (int[]) vector.elementAt(1);
                    int width = (Integer) vector.elementAt(2);
                    int height = (Integer) vector.elementAt(3);
                    for (PageBufferListener listener : ctrl.pageBufferListeners) {
                        listener.onPageBufferReady(pageNum, pixels, width, height);
                    }
                }
            }
        }

        public PageBufferHandler(PDFViewCtrl ctrl) {
            viewRef = new WeakReference<>(ctrl);
        }
    }

    public static final class CustomEventHandler extends Handler {
        public final WeakReference<PDFViewCtrl> viewRef;

        @Override
        public final void handleMessage(Message message) {
            PDFViewCtrl ctrl = viewRef.get();
            if (ctrl != null) {
                ViewEventListener listener = ctrl.eventListener;
                if (listener != null) {
                    listener.onCustomEvent(null);
                }
            }
        }

        public CustomEventHandler(PDFViewCtrl ctrl) {
            viewRef = new WeakReference<>(ctrl);
        }
    }

    public interface DocumentListener {}

    public enum PageLayout {
        BEGIN(-1),
        ONGOING(0),
        END(1),
        /**
         * SILENT and ONGOING share the value 0, and the constructor discards the value, so
         * constants differ only by identity.
         */
        SILENT(0);

        PageLayout(int value) {}
    }

    public enum ZoomMode {
        ABSOLUTE(1),
        RELATIVE(2),
        NONE(3);

        ZoomMode(int value) {}
    }

    public enum SearchResult {
        NOT_FOUND(0),
        FOUND(1),
        CANCELED(-1),
        INVALID_INPUT(2);

        SearchResult(int value) {}
    }

    public enum ZoomMode2 {
        FIT_PAGE(0),
        FIT_WIDTH(1),
        FIT_HEIGHT(2),
        ZOOM(3),
        NOT_DEFINED(-1);

        public static SparseArray<ZoomMode2> valueMap;
        public final int value;

        static {
            int index = 0;
            valueMap = new SparseArray<>(5);
            ZoomMode2[] modes = values();
            // The bound of 5 must equal the number of constants. Adding a mode without raising it
            // leaves the new value out of the map, and removing one would overrun the array.
            for (; index < 5; index++) {
                ZoomMode2 mode = modes[index];
                valueMap.put(mode.value, mode);
            }
        }

        ZoomMode2(int value) {
            this.value = value;
        }

        /**
         * Returns null for any value not in the map, so callers must handle unknown codes.
         */
        public static ZoomMode2 fromValue(int value) {
            return valueMap.get(value);
        }
    }

    public enum GestureType {
        SCROLLING(1),
        PINCH(2),
        FLING(3),
        DOUBLE_TAP(4),
        PAGE_SLIDING(5),
        OTHER(0);

        GestureType(int value) {}
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Both coordinates are written under canvasLock, so code holding the lock sees x and y
        // from the same event.
        canvasLock.lock();
        lastTouchPoint.x = event.getX();
        lastTouchPoint.y = event.getY();
        canvasLock.unlock();

        if (eventListener != null) {
            if (eventListener.onGenericMotionEvent(event)) {
                return true;
            }
        }

        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Without a listener this returns false and does not pass the key to the superclass.
        boolean handled = (eventListener != null) && eventListener.onKeyUp(keyCode, event);
        return handled;

    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int layoutWidth = r - l;
        int layoutHeight = b - t;
        // If there has been a change in the dimensions.
        if (canvasWidth != layoutWidth || canvasHeight2 != layoutHeight || pdfDoc == null || mIsScaled || isDrawing) {
            canvasHeight2 = layoutHeight;
            canvasWidth = layoutWidth;
            if (pdfDoc != null && layoutWidth > 0 && layoutHeight > 0) {
                isDrawing = false;
                try {
                    // The native side is told the new size before tiling and scroll are
                    // recomputed, because those read the native layout.
                    OnSize(nativeCtrl, canvasWidth, canvasHeight2, canvasWidth, false);
                } catch (Exception e) {

                }
                // After a scale, the presentation and view modes are reapplied, scroll returns to
                // the origin, and both reference zooms are recomputed before listeners are told a
                // document is set.
                if (mIsScaled) {
                    mIsScaled = false;
                    setPagePresentationMode(presentationMode);
                    setPageViewMode(currentViewMode);
                    scrollTo(0, 0);

                    fitZoom = clampMinZoom(currentFitZoom = getRefZoomOrCurrent());
                    currentZoom = clampMinZoom(fitZoomX = getRefZoomForFit());

                    lastRenderedPage = currentPageSnapshot = getCurrentPage();

                    if (eventListener != null) {
                        eventListener.onSetDoc();
                    }
                }
                updateTiling();
                scrollTo(getHorizontalScroll(), getVerticalScroll());
                requestRenderSafe();
            } else if (pdfDoc == null) {
                tilingWidth = 0;
                tilingHeight = 0;
                firstVisiblePage = 0;
                canvasHeight = 0;
            }
        } else {
            if (forceTileLayout) {
                layoutHandler.removeMessages(0);
                layoutHandler.sendEmptyMessage(0);
            }
            return;
        }

        if (changed && pdfDoc != null && viewMode == ZoomMode.RELATIVE) {
            double oldZoom = getZoom();
            fitZoom = clampMinZoom(currentFitZoom = getRefZoomOrCurrent());
            currentZoom = clampMinZoom(fitZoomX = getRefZoomForFit());
            // Limits are the stored ratios times the current reference zoom. For example, a min
            // ratio of 0.5 and a reference zoom of 2.0 give a lower bound of 1.0. The reference
            // zoom used depends on isCanvasCacheEnabled.
            double minZoom, maxZoom;
            boolean isXCache = isCanvasCacheEnabled;
            if (isXCache) {
                minZoom = this.minZoom * fitZoomX;
                maxZoom = this.maxZoom * currentZoom;
            } else {
                minZoom = this.minZoom * currentFitZoom;
                maxZoom = this.maxZoom * fitZoom;
            }
            // If the old zoom falls below the new lower bound, the view snaps back to a fit mode.
            // Which fit mode is used depends on the cache setting.
            if (oldZoom < minZoom) {
                if (isXCache) {
                    if (preferredViewMode == ZoomMode2.FIT_PAGE || preferredViewMode == ZoomMode2.FIT_WIDTH || preferredViewMode == ZoomMode2.FIT_HEIGHT) {
                        setPageViewModeAnimated(preferredViewMode, layoutWidth / 2, layoutHeight / 2, false);
                        setPageViewMode(ZoomMode2.ZOOM);
                    }
                } else {
                    if (lastZoomMode == ZoomMode2.FIT_PAGE || lastZoomMode == ZoomMode2.FIT_WIDTH || lastZoomMode == ZoomMode2.FIT_HEIGHT) {
                        setPageViewModeAnimated(lastZoomMode, layoutWidth / 2, layoutHeight / 2, false);
                    } else {
                        setPageViewModeAnimated(getPageRefViewMode(), layoutWidth / 2, layoutHeight / 2, false);
                    }
                }
            }

            // If the old zoom is above the new upper bound, it is reduced to exactly maxZoom about
            // the view center.
            if (oldZoom > maxZoom) {
                doubleTapZoom(layoutWidth / 2, layoutHeight / 2, maxZoom, false, false);
            }

            requestRenderSafe();
        }

        if (layoutHeight > 0 && layoutWidth > 0 && pdfDoc != null) {
            // Any queued layout message is dropped before posting, so at most one is pending.
            layoutHandler.removeMessages(0);
            layoutHandler.sendEmptyMessage(0);
            // onControlReady fires only once, on the first layout with a nonzero size and a
            // document. mIsDirtyPage latches it.
            if (eventListener != null && !mIsDirtyPage) {
                mIsDirtyPage = true;
                eventListener.onControlReady();
            }
            docState.onLayoutReady();
        }

        if (eventListener != null) {
            eventListener.onLayout(changed, l, t, r, b);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The spec sizes are used as-is whatever the spec mode, so this view always takes the full
        // size it is offered.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);
        int count = getChildCount();

        // measure every child that is not gone
        for (int ii = 0; ii < count; ++ii) {
            final View child = getChildAt(ii);

            if (child.getVisibility() != View.GONE) {

                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (eventListener != null) {
            eventListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Convert raw coordinates to view coordinates:
        int[] loc = {0, 0};
        getLocationOnScreen(loc);
        PointF screenPt = new PointF(event.getRawX() - loc[0], event.getRawY() - loc[1]);
        event.setLocation(screenPt.x, screenPt.y);
        super.onTouchEvent(event);

        // ignore touches without a document or while interaction is disabled
        if (pdfDoc == null) {
            return true;
        }
        if (!mIsHidden) {
            return true;
        }

        // deliver pending messages right away
        if (layoutHandler2.hasMessages(0)) {
            layoutHandler2.removeMessages(0);
            layoutHandler2.dispatchMessage(layoutHandler2.obtainMessage(0));
        }

        if (ctrlHandler.hasMessages(0)) {
            ctrlHandler.removeMessages(0);
            ctrlHandler.dispatchMessage(ctrlHandler.obtainMessage(0));
        }

        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS && !mIsDoubleTapEnabled) {
            // vendor-specific stylus pen actions
            if (event.getAction() == 211) {
                if (eventListener != null) {
                    eventListener.onDown(event);
                }
            } else if (event.getAction() == 213) {
                if (eventListener != null) {
                    eventListener.onMove(event, event, -1, -1);
                }
            } else if (event.getAction() == 212) {
                if (eventListener != null) {
                    eventListener.onUp(event, GestureType.OTHER);
                }
            }
        }

        boolean handledEvent = gestureDetector.onTouchEvent(event);

        // moves not consumed by the GestureDetector
        if (!handledEvent) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (eventListener != null) {
                    eventListener.onMove(event, event, -1, -1);
                }

            }
        }

        // Notify the listener when another finger touches down.
        if (event.getPointerCount() > 1) {
            int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
            if (actionCode == MotionEvent.ACTION_POINTER_DOWN) {
                if (eventListener != null) {
                    eventListener.onPointerDown(event);
                }
            }
        }

        // Cleared before the scale detector runs, so a value set during this event is what the
        // long-press check below sees.
        mIsInitialized = false;
        boolean creatingAnnot = eventListener != null && eventListener.isCreatingAnnotation();
        // Quick scale is turned off while an annotation is being created, so a double-tap-and-drag
        // is not taken as a zoom.
        mScaleDetector.setQuickScaleEnabled(mIsPanning && !creatingAnnot);
        if (event.getAction() == MotionEvent.ACTION_MOVE && lastTouchPoint2 != null) {
            // Records whether the finger is now above the last stored touch point.
            if (event.getY() < lastTouchPoint2.y) {
                isFlinging3 = true;
                if (debugEnabled) {
                    Log.d(TAG, "scale: ABOVE");
                }
            } else {
                isFlinging3 = false;
                if (debugEnabled) {
                    Log.d(TAG, "scale: BELOW");
                }
            }

        }
        mScaleDetector.setStylusScaleEnabled(mIsDoubleTapEnabled);
        boolean scaleHandled = mScaleDetector.onTouchEvent(event);

        // schedule the long press on down, cancel it on up or when the gesture was handled
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            longPressHandler.removeMessages(1);
            // Keeps its own copy of the down event, because the framework reuses the passed event
            // after this call returns.
            lastDownEvent = MotionEvent.obtain(event);
            longPressHandler.sendEmptyMessageAtTime(1, event.getDownTime() + 500);
        } else if (event.getAction() == MotionEvent.ACTION_UP || handledEvent || mIsInitialized) {
            longPressHandler.removeMessages(1);
        }

        handledEvent |= scaleHandled;

        // The order of these checks decides the gesture reported on release. Scrolling wins over
        // pinch, and pinch needs both isRendering and isDirty. A pending double tap then wins over
        // a fling, and anything else is reported as OTHER.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mRenderFlags = 0x04;
            if (isInitialized) {
                onUpEvent(event, GestureType.SCROLLING);
                isInitialized = false;
                isRendering = false;
            } else if (isRendering && isDirty) {
                onUpEvent(event, GestureType.PINCH);
                isRendering = false;
            } else {
                GestureType gestureType = GestureType.OTHER;
                if (doubleTapPending) {
                    doubleTapPending = false;
                    gestureType = GestureType.DOUBLE_TAP;
                } else if (isLoading) {
                    gestureType = GestureType.FLING;
                }
                onUpEvent(event, gestureType);
            }
        }
        return handledEvent;
    }

    /**
     * Get the pdf page number at given pt.
     *
     * @param x The pt's x screen coordinate.
     * @param y The pt's y screen coordinate.
     * @return The pdf page number at given pt.
     */
    public int getPageAtScreenPoint(double x, double y) {
        return GetPageNumberFromScreenPt(nativeCtrl, x, y);
    }

    /**
     * Refresh the annotation on screen
     *
     * @param annot   The annotation to be updated.
     * @param pageNum The page number.
     */
    public void updateAnnot(Annot annot, int pageNum) {
        Update(nativeCtrl, annot.a, pageNum);
    }

    /**
     * Always false in continuous layouts. Otherwise page numbers are treated as 1-based: forward
     * needs page < page count, and backward needs page > 1.
     */
    public final boolean canGoToPage(int page, boolean forward) {
        if (isContinuousLayout(presentationMode)) {
            return false;
        }
        if (forward) {
            return page < getPageCount();
        }
        return page > 1;
    }

    /**
     * Gets annot bounds on page (in page coordinates) with given page
     * number.
     *
     * @param annot   The annot to get bounding rect.
     * @param pageNum The page number to search for annot.
     */
    public Rect getAnnotBounds(Annot annot, int pageNum) {
        Rect annotBounds = getAnnotScreenRect(annot, pageNum);
        // Convert screen coordinates to page coordinates.
        double[] points = screenPtToPagePtOnPage(annotBounds.c(), annotBounds.e(), pageNum);
        double dx1 = points[0];
        double dy1 = points[1];
        points = screenPtToPagePtOnPage(annotBounds.d(), annotBounds.f(), pageNum);
        double dx2 = points[0];
        double dy2 = points[1];

        // The two converted corners can come back in either order, for example when page y grows
        // in the opposite direction to screen y. Taking min and max rebuilds a rect with x1 <= x2
        // and y1 <= y2.
        return new Rect((dx1 < dx2) ? dx1 : dx2, (dy1 < dy2) ? dy1 : dy2, (dx1 > dx2) ? dx1 : dx2, (dy1 > dy2) ? dy1 : dy2);
    }

    /**
     * Refresh the given rect on screen
     *
     * @param rect The rect to be updated.
     */
    public void updateRect(Rect rect) {
        Update(nativeCtrl, rect.a);
    }

    public final boolean takeSnapshot(Bitmap bitmap) {
        boolean isSnapshotTaken = false;
        int cnt = getChildCount();
        int[] invisiblePolicy = null;

        // hide all children except video views while taking the snapshot
        if (cnt > 0) {
            invisiblePolicy = new int[cnt];
            for (int ii = 0; ii < cnt; ++ii) {
                final View v = getChildAt(ii);
                invisiblePolicy[ii] = v.getVisibility();

                if (!(v instanceof android.widget.VideoView)) {
                    v.setVisibility(View.INVISIBLE);
                }
            }
        }

        // get the background
        Drawable background = getBackground();

        // take a snapshot
        try {
            // The background is removed during the draw so the bitmap gets only what draw() paints
            // over it. The background is put back in finally even if drawing throws.
            if (background != null) {
                setBackground(null);
            }
            Canvas canvas = new Canvas();
            canvas.setBitmap(bitmap);
            mIsLaidOut = true;
            draw(canvas);
            mIsLaidOut = false;
            isSnapshotTaken = true;
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            if (debugLogging) {
                logWrapper(Log.INFO, "Taking snapshot ran out of memory", PDFViewCtrl.getCallerLine(true));
            } else {
                Log.e("PDFNet", "Taking snapshot ran out of memory");
            }
            mLayoutHandler.requestRender();
        } finally {
            mIsLaidOut = false;
            if (background != null) {
                setBackground(background);
            }

            // restore the children's visibility
            if (cnt > 0) {
                for (int ii = 0; ii < cnt; ++ii) {
                    final View v = getChildAt(ii);

                    if (!(v instanceof android.widget.VideoView)) {
                        v.setVisibility(invisiblePolicy[ii]);
                    }
                }
            }
        }

        return isSnapshotTaken;
    }

    /**
     * Gets annot bounds on page (in screen coordinate) with given page number.
     *
     * @param annot   The annot to get bounding rect.
     * @param pageNum The page number to search for annot.
     */
    public Rect getAnnotScreenRect(Annot annot, int pageNum) {
        return new Rect(GetScreenRectForAnnot(nativeCtrl, annot.a, pageNum));
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    @Override
    public void scrollBy(int x, int y) {
        // The native control gets the delta first. The view's own scroll is then set from the
        // native scroll position, plus the cached page offset only when a page edge is reached.
        try {
            OnScroll(nativeCtrl, x, y, false);
        } catch (Exception e) {
        }

        // The cached offset for the current canvas goes to the vertical field in vertical layouts
        // and to the horizontal field otherwise.
        if (isCanvasCacheEnabled) {
            boolean isVerticalLayout = isVerticalLayout(presentationMode);
            if (isVerticalLayout) {
                cachedVerticalOffset = getPageScrollOffset(getCurCanvasId());
            } else {
                horizontalOffset = getPageScrollOffset(getCurCanvasId());
            }
        }

        boolean isPageEdge = isPageEdgeReached();
        int newX = (isPageEdge ? horizontalOffset : 0) + getHorizontalScroll();
        int newY = (isPageEdge ? cachedVerticalOffset : 0) + getVerticalScroll();
        super.scrollTo(newX, newY);
        // In scrollBy a render is requested only once the scroller has finished, scrolling is not
        // in progress, and pages cannot be drawn from what is already available.
        if (scroller.isFinished() && !isInitialized && !canDrawPages()) {
            requestRenderSafe();
        }
    }

    @Override
    public void scrollTo(int x, int y) {

        try {
            // Converts the absolute target into a delta from the current native scroll, because
            // OnScroll takes relative amounts.
            OnScroll(nativeCtrl, x - getHorizontalScroll(), y - getVerticalScroll(), false);
        } catch (Exception e) {
        }

        if (isCanvasCacheEnabled) {
            boolean isVerticalLayout = isVerticalLayout(presentationMode);
            if (!isVerticalLayout) {
                horizontalOffset = getPageScrollOffset(getCurCanvasId());
            } else {
                cachedVerticalOffset = getPageScrollOffset(getCurCanvasId());
            }
        }

        boolean isPageEdge = isPageEdgeReached();
        int newX = (isPageEdge ? horizontalOffset : 0) + getHorizontalScroll();
        int newY = (isPageEdge ? cachedVerticalOffset : 0) + getVerticalScroll();
        super.scrollTo(newX, newY);
        if (!canDrawPages()) {
            requestRenderSafe();
        }
    }

    /**
     * Sets the listener notified when an action is completed.
     *
     * @param listener The action listener.
     */
    public void setActionCompletedListener(ActionListener listener) {
        actionListener = listener;
    }

    /**
     * Sets the duration of the built-in page sliding animation.
     *
     * @param duration The duration of the page sliding animation.
     */
    public void setBuiltInPageSlidingAnimationDuration(int duration) {
        mThumbWidth = duration;
    }

    /**
     * Sets whether built-in page sliding is enabled.
     *
     * @param isEnabled Whether page sliding is enabled.
     */
    public void setBuiltInPageSlidingEnabled(boolean isEnabled) {
        mIsThumbnail = isEnabled;
        edgeEffectsEnabled = isEnabled;
    }

    /**
     * Sets the built-in page sliding state.
     * Has no effect if page sliding is not enabled.
     *
     * @param state The page sliding state.
     */
    public void setBuiltInPageSlidingState(boolean state) {
        // The state is applied only while page sliding is enabled. Enabling or disabling sliding
        // also overwrites the state.
        if (mIsThumbnail) {
            edgeEffectsEnabled = state;
        }
    }

    /**
     * Sets the threshold speed for built-in page sliding.
     *
     * @param threshold The threshold speed.
     */
    public void setBuiltInPageSlidingThreshSpeed(int threshold) {
        mThumbHeight = threshold;
    }

    /**
     * Sets the duration of the built-in zoom animation.
     *
     * @param duration The duration of the zoom animation.
     */
    public void setBuiltInZoomAnimationDuration(int duration) {
        canvasIdCounter = duration;
    }

    /**
     * Enables or disables caching of rendered pages.
     *
     * @param cachePages Enable or disable caching.
     */
    public void setCaching(boolean cachePages) {
        SetCaching(nativeCtrl, cachePages);
    }

    /**
     * Sets the color post-process mode.
     *
     * @param mode The color post-process mode.
     */
    public void setColorPostProcessMode(int mode) {
        // Nothing happens, not even a refresh, when the mode is unchanged.
        if (mode != getColorPostProcessMode()) {
            SetColorPostProcessMode(nativeCtrl, mode);

            // Mode 3 inverts red, green and blue of the stored default color and keeps alpha, so
            // 0xFFFFFFFF becomes 0xFF000000. Mode 0 restores the stored color, and other modes
            // leave the page paint as it was.
            if (mode == 3) {
                // invert the default page color
                lastPageIndex = Color.argb(Color.alpha(mPrevPage), 255 - Color.red(mPrevPage),
                        255 - Color.green(mPrevPage), 255 - Color.blue(mPrevPage));
                pagePaint.setColor(lastPageIndex);
            } else if (mode == 0) {
                lastPageIndex = mPrevPage;
                pagePaint.setColor(mPrevPage);
            }

            // Update the screen.
            refresh();
        }
    }

    /**
     * Sets whether to print out some debug information.
     *
     * @param isDebug Whether we want debug output to system log.
     */
    public void setDebug(boolean isDebug) {
        debugEnabled = isDebug;
        debugLogging = isDebug;
        debugTrace = isDebug || isDebug;
    }

    /**
     * Sets the default color of pages.
     *
     * @param color The default color of pages.
     */
    public void setDefaultPageColor(int color) {

        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int newColor = Color.argb(Color.alpha(color), r, g, b);
        // Skips the native call and the refresh when the color equals the current page color.
        if (lastPageIndex != newColor) {
            // Channels are passed as signed bytes. Values above 127 wrap negative, but the bit
            // pattern of each channel is kept.
            SetDefaultPageColor(nativeCtrl, (byte) r, (byte) g, (byte) b);

            lastPageIndex = newColor;
            // Also updates mPrevPage, so a later inversion in setColorPostProcessMode starts from
            // this color.
            mPrevPage = newColor;
            pagePaint.setColor(newColor);

            refresh();
        }
    }

    public void setDirectionalLockEnabled(boolean isLocked) {
        mIsLocked = isLocked;
    }

    /**
     * Sets the listener that will be notified of errors to report.
     *
     * @param errorReportListener The error report listener.
     */
    public void setErrorReportListener(StringListener errorReportListener) {
        mTouchListener = errorReportListener;
    }

    /**
     * Sets the horizontal scroll position of this view.
     *
     * @param aHScroll The horizontal scroll position of this view.
     */
    @TargetApi(14)
    public void setHScrollPos(int aHScroll) {
        setScrollX(aHScroll);
    }

    /**
     * Sets the horizontal alignment of the pages.
     *
     * @param alignment The horizontal alignment.
     */
    public void setHorizontalAlign(int alignment) {
        SetHorizontalAlign(nativeCtrl, alignment);
    }

    public void setImageSmoothing(boolean smoothingEnabled) {
        SetImageSmoothing(nativeCtrl, smoothingEnabled);
        refresh(); // Update the screen.
    }

    /**
     * Sets whether the interaction of this view is enabled.
     *
     * @param isEnabled Whether the interaction of this view is enabled.
     */
    public void setInteractionEnabled(boolean isEnabled) {
        mIsHidden = isEnabled;
    }

    /**
     * Sets whether long presses are enabled.
     *
     * @param isEnabled Whether long presses are enabled.
     */
    public void setLongPressEnabled(boolean isEnabled) {
        mIsTouchEnabled = isEnabled;
    }

    /**
     * Sets the minimum reference zoom ratio for the maximum zoom limit
     * and re-applies it to the current zoom limits.
     *
     * @param zoomRatio The zoom ratio.
     */
    public void setMinimumRefZoomForMaximumZoomLimit(double zoomRatio) {
        mZoomRatio = zoomRatio;
        // The zoom limits are clamped again right away, so the new ratio takes effect without
        // waiting for the next layout.
        fitZoom = clampMinZoom(currentFitZoom);
        currentZoom = clampMinZoom(currentZoom);
    }

    /**
     * Sets whether page borders are visible.
     *
     * @param pageShadowVisible Whether page borders are visible.
     */
    public void setPageBorderVisibility(boolean pageShadowVisible) {
        SetPageBorderVisibility(nativeCtrl, pageShadowVisible);
    }

    /**
     * Sets which page box determines the layout of pages for display.
     *
     * @param box Specifies the box to display.
     */
    public void setPageBox(int box) {
        SetPageBox(nativeCtrl, box);
    }

    /**
     * Shows transparent pages on a checkerboard grid.
     *
     * @param colorGridVisible If the value is true, show
     *                         checkerboard in background of transparent pages.
     */
    public void setPageTransparencyGrid(boolean colorGridVisible) {
        SetPageTransparencyGrid(nativeCtrl, colorGridVisible);
    }

    /**
     * Sets the page view mode without animation.
     *
     * @param viewMode The page view mode.
     */
    public void setPageViewMode(ZoomMode2 viewMode) {
        try {
            applyPageViewMode(viewMode, false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets the preferred page view mode.
     *
     * @param mode The preferred page view mode.
     */
    public void setPreferredViewMode(ZoomMode2 mode) {
        preferredViewMode = mode;
    }

    /**
     * Sets whether progressive rendering is enabled.
     *
     * @param progressive True if progressive rendering is enabled, otherwise
     *                    false.
     */
    public void setProgressiveRendering(boolean progressive) {
        isFlinging = progressive;
    }

    /**
     * Sets whether quick scale is enabled.
     *
     * @param isEnabled Whether quick scale is enabled.
     */
    @TargetApi(19)
    public void setQuickScaleEnabled(boolean isEnabled) {
        mIsPanning = isEnabled;
    }

    /**
     * Sets the maximum memory (in MB) used to cache
     * rendered content.
     *
     * @param maxSize The maximum cache size in MBs.
     */
    public void setRenderedContentCacheSize(long maxSize) {
        // Converts megabytes to bytes with two 10-bit shifts, so 64 becomes 64 * 1024 * 1024 =
        // 67,108,864. The shift is done on a long, so sizes far above the int range still fit.
        SetMemInfo(nativeCtrl, 0, ((maxSize << 10) << 10));
    }

    /**
     * Sets the rendering listener.
     *
     * @param formDataProvider The rendering listener.
     */
    public void setRenderingListener(DocumentSource formDataProvider) {
        formFillListener = formDataProvider;
    }



    /**
     * Sets whether stylus scaling is enabled.
     *
     * @param isEnabled Whether stylus scaling is enabled.
     */
    @TargetApi(23)
    public void setStylusScaleEnabled(boolean isEnabled) {
        mIsDoubleTapEnabled = isEnabled;
    }

    public void setTextSearchListener(DocumentListener   listener) {
        this.findTextOverlay =  listener;
    }

    public void setToolManager(ViewEventListener listener) {
        eventListener = listener;
    }

    /**
     * Sets the listener to know when document progress indictor should be shown or hidden.
     *
     * @param toolListener The listener which will be notified.
     */
    public void setUniversalDocumentProgressIndicatorListener(ActionHandler toolListener) {
        mToolListener = toolListener;
    }

    /**
     * Sets whether URL extraction is enabled.
     *
     * @param isEnabled Whether the URL extraction is enabled.
     */
    public void setUrlExtraction(boolean isEnabled) {
        SetUrlExtraction(nativeCtrl, isEnabled);
    }

    /**
     * Sets the vertical scroll position of this view.
     *
     * @param aVScroll The vertical scroll position of this view.
     */
    @TargetApi(14)
    public void setVScrollPos(int aVScroll) {
        setScrollY(aVScroll);
    }
}
