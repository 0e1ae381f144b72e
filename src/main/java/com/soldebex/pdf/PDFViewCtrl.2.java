package com.soldebex.pdf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.OverScroller;

import viewer.tools.common.ConversionTask;
import viewer.tools.core.JavaScriptEventHandler;
import viewer.tools.core.RectPool;
import viewer.tools.core.RenderQueue;
import viewer.tools.core.TileManager;
import viewer.tools.core.ZoomAnimator;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class renders the documents in your application. It can also handle navigation
 * and base touch events like panning and zooming.
 */
public class PDFViewCtrl extends ViewGroup {

    public static final String TAG = PDFViewCtrl.class.getName();
    public static boolean debugEnabled = false;
    public static boolean debugTrace = false;
    public static int defaultSpacing = 2;
    public boolean layoutRequested;
    public ArrayList<ScrollListener> scrollListeners;
    public float pinchStartSpan;
    public GestureListener eventListener;
    public boolean initialized;
    public float pinchStartX;
    public boolean inDoubleTapGesture;
    public float pinchStartY;
    public boolean isScaling;
    public boolean quickZoomed;
    public int lastScrollState;
    public float scaleStartZoom;
    public boolean hasScaled;
    public float scaleFocusX;
    public float scaleFocusY;
    public float lastFocusX;
    public float lastFocusY;
    public ConversionTask conversion;
    public ExternalAnnotManager externalAnnotManager;
    public int twoFingerScrollAxis;
    public int anchorPage;
    public float accumScrollY;
    public float anchorX;
    public float accumScrollX;
    public float anchorY;
    public float accumScale;
    public boolean resetAnchor;
    public Bitmap cacheBitmap;
    public PointF quickScaleStart;
    public float lastScaleFactor;
    public int scaleFirstPage;
    public boolean zoomingIn;
    public int scaleLastPage;
    public boolean hitMinZoom;
    public boolean hitMaxZoom;
    public boolean renderPending;
    public CopyOnWriteArrayList<DocumentConversionListener> conversionListeners;
    public boolean pageChangePending;
    public final Lock renderLock;
    public final Lock canvasLock;
    public PointF scrollOrigin;
    public final Lock docLock;
    public SparseArray<android.graphics.Rect> pageClipRects;
    public Set<Long> pendingThumbRequests;
    public int viewWidth;
    public int viewHeight;
    public int canvasWidth;
    public int canvasHeight;
    public int horizontalRange;
    public int fullHorizontalRange;
    public int horizontalOffset;
    public int pageHorizontalOffset;
    public int verticalRange;
    public int fullVerticalRange;
    public int verticalOffset;
    public int pageVerticalOffset;
    public RectF viewRect;
    public RectF visibleRect;
    public SparseArray<RectF> pageRects;
    public SparseArray<RectF> previousPageRects;
    public double zoom;
    public final Lock thumbLock;
    public boolean zoomEnabled;
    public boolean pinchLocked;
    public boolean directionalLockEnabled;
    public int directionalLockState;
    public boolean useCanvasOffsets;
    public SparseIntArray pageRotations;
    public SparseIntArray pageOrder;
    public boolean annotationsHidden;
    public boolean formFieldsHighlighted;
    public boolean blockScaleWhileAnnotating;
    public int selectionMode;
    public android.graphics.Rect tileRect;
    public android.graphics.Rect srcRect;
    public android.graphics.Rect dstRect;
    public android.graphics.Rect dirtyRect;
    public android.graphics.Rect boundsRect;
    public android.graphics.Rect pageRect;
    public android.graphics.Rect scrollRect;
    public RectF pageRectF;
    public RectF tileRectF;
    public RectF clipRectF;
    public float prevPointer0X;
    public float prevPointer1X;
    public float prevPointer0Y;
    public float prevPointer1Y;
    public DocumentConversionListener conversionCleanupListener;
    public boolean suppressScrollEvents;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;
    public final RenderHandler renderHandler;
    public final LayoutHandler layoutHandler;
    public final PageChangeHandler pageChangeHandler;
    public final AnnotationHandler annotationHandler;
    public final PageSlideHandler pageSlideHandler;
    public final DrawHandler drawHandler;
    public final DownloadHandler downloadHandler;
    public final ZoomHandler zoomHandler;
    public final SingleTapHandler singleTapHandler;
    public final ThumbnailHandler thumbnailHandler;
    public final TextSearchHandler textSearchHandler;
    public final ErrorHandler errorHandler;
    public final CustomEventHandler customEventHandler;
    public final UpdateHandler updateHandler;
    public final AnimationHandler animationHandler;
    public final ScrollEndHandler scrollEndHandler;
    public boolean drawingPaused;
    public boolean scrollSyncEnabled;
    public boolean isZooming;
    public boolean isRendering;
    public boolean isTiling;
    public boolean isLoading;
    public SparseArray<double[]> pageRectCache;
    public boolean zoomAnimationEnabled;
    public int maxAnimationDuration;
    public int minAnimationDuration;
    public boolean touchScrolling;
    public boolean flingStarted;
    public boolean scaleStarted;
    public boolean scaleEnded;
    public boolean annotsLoaded;
    public boolean scaleHandledByListener;
    public boolean flingInterrupted;
    public boolean attached;
    public int renderMode;
    public ViewStateListener viewStateListener;
    public int thumbnailQuality;
    public boolean thumbnailsPaused;
    public boolean thumbnailsCached;
    public CopyOnWriteArrayList<PageChangeListener> pageChangeListeners;
    public int currentPageNumber;
    public int totalPages;
    public PageSlideState pageSlideState;
    public CopyOnWriteArrayList<DocumentLoadListener> documentLoadListeners;
    public LayoutChangeListener layoutChangeListener;
    public DocumentChangeListener documentChangeListener;
    public boolean readOnly;
    public RenderingListener renderingListener;
    public double minZoom;
    public double maxZoom;
    public ZoomLimitMode zoomLimitMode;
    public double fitZoom;
    public double fitWidthZoom;
    public double fitHeightZoom;
    public double fitPageZoom;
    public PageViewMode pageViewMode;
    public PageViewMode pageRefViewMode;
    public PagePresentationMode pagePresentationMode;
    public TileManager.Tile[] tileBuffers;
    public List<Integer> visiblePages;
    public int pageColor;
    public int defaultPageColor;
    public Paint pagePaint;
    public Paint pageMultiplyPaint;
    public boolean showSelectedPage;
    public boolean drawPageShadow;
    public int viewBackgroundColor;
    public Paint backgroundPaint;
    public Paint debugOrangePaint;
    public Paint debugRedStrokePaint;
    public Paint debugTealPaint;
    public Paint debugPeachPaint;
    public Paint debugRedPaint;
    public Paint debugBluePaint;
    public Paint debugTextPaint;
    public Paint debugGreenPaint;
    public Paint debugMintPaint;
    public Paint debugLimePaint;
    public Paint debugPaleGreenPaint;
    public PDFDoc pdfDoc;
    public TileManager tileManager;
    public RenderQueue renderQueue;
    public OverScroller scroller;
    public OverScroller horizontalScroller;
    public OverScroller verticalScroller;
    public Matrix pageMatrix;
    public Matrix inverseMatrix;
    public android.graphics.Rect viewClip;
    public android.graphics.Rect drawRect;
    public RectF srcRectF;
    public RectF dstRectF;
    public boolean touchEnabled;
    public boolean ignoreNextSingleTap;
    public boolean pageSlidingEnabled;
    public boolean pageTurnAnimationEnabled;
    public int pageSlideDuration;
    public int pageSlideMaxDuration;
    public PageSlider pageSlider;
    public int shortAnimTime;
    public ZoomAnimator zoomAnimator;
    public int lastScrollX;
    public int lastScrollY;
    public boolean rightToLeftLanguage;
    public OverlayController overlayController;
    public long nativeCtrl;
    public long nativeRenderer;
    public long nativeJsCallback;

    public interface LockedTask {
        void run();
    }

    public interface DocumentChangeListener {}

    public interface CompletionCallback {
        void onComplete();
    }

    public interface ViewStateListener {}

    public interface LayoutChangeListener {}

    /**
     * Detectors and listeners are built before the handlers and paints they use. Their callbacks
     * read those fields only when events arrive, after the constructor has finished.
     */
    public PDFViewCtrl(Context context, AttributeSet set) {
        super(context, set, 0);
        renderLock = new ReentrantLock();
        canvasLock = new ReentrantLock();
        scrollOrigin = new PointF(0.0F, 0.0F);
        docLock = new ReentrantLock();
        pageClipRects = new SparseArray<>();
        pendingThumbRequests = new HashSet<>();
        viewWidth = 0;
        viewHeight = 0;
        canvasWidth = 0;
        canvasHeight = 0;
        horizontalRange = 0;
        fullHorizontalRange = 0;
        horizontalOffset = 0;
        pageHorizontalOffset = 0;
        verticalRange = 0;
        fullVerticalRange = 0;
        verticalOffset = 0;
        pageVerticalOffset = 0;
        viewRect = new RectF();
        visibleRect = new RectF();
        pageRects = new SparseArray<>();
        previousPageRects = new SparseArray<>();
        zoom = 1.0;
        thumbLock = new ReentrantLock();
        zoomEnabled = true;
        pinchLocked = false;
        directionalLockEnabled = false;
        // The directional lock starts undecided (4), so the first move picks the axis.
        directionalLockState = 4;
        useCanvasOffsets = false;
        pageRotations = new SparseIntArray();
        pageOrder = new SparseIntArray();
        annotationsHidden = false;
        formFieldsHighlighted = false;
        blockScaleWhileAnnotating = true;
        selectionMode = 0;
        tileRect = new android.graphics.Rect();
        srcRect = new android.graphics.Rect();
        dstRect = new android.graphics.Rect();
        dirtyRect = new android.graphics.Rect();
        boundsRect = new android.graphics.Rect();
        pageRect = new android.graphics.Rect();
        scrollRect = new android.graphics.Rect();
        pageRectF = new RectF();
        tileRectF = new RectF();
        clipRectF = new RectF();
        // Starting the previous pointer positions at huge values of opposite sign makes the first
        // two-finger move give deltas of opposite sign on both axes, so it counts as a pinch and
        // clears the pan accumulators instead of adding a jump to them.
        prevPointer0X = 1.7014117E38F;
        prevPointer1X = -1.7014117E38F;
        prevPointer0Y = 1.7014117E38F;
        prevPointer1Y = -1.7014117E38F;
        // Releases the running conversion once it has ended and unregisters itself
        conversionCleanupListener = new DocumentConversionListener() {
            // FINISHED and FAILED are handled alike. The conversion is released once, its field
            // cleared, and this listener removed, so it does not fire for a later conversion.
            @Override
            public final void onConversionEvent(ConversionState state, int progress) {
                PDFViewCtrl ctrl = PDFViewCtrl.this;
                switch (state) {
                    case FINISHED:
                        {
                            ConversionTask task = ctrl.conversion;
                            if (task != null) {
                                task.release();
                                ctrl.conversion = null;
                            }
                            ctrl.removeConversionListener(ctrl.conversionCleanupListener);
                            return;
                        }
                    case FAILED:
                        {
                            ConversionTask task = ctrl.conversion;
                            if (task != null) {
                                task.release();
                                ctrl.conversion = null;
                            }
                            ctrl.removeConversionListener(ctrl.conversionCleanupListener);
                            break;
                        }
                    default:
                        break;
                }
            }
        };
        suppressScrollEvents = false;
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            // With quick scale on, a double tap only records where it started. The zoom happens on
            // the up event in onDoubleTapEvent, so a tap-and-drag can become a one-finger zoom.
            // Without quick scale, the tap zooms at once.
            @Override
            public final boolean onDoubleTap(MotionEvent event) {
                int buttonState = event.getButtonState();
                boolean handled = false;
                // ignore the secondary mouse button
                if (buttonState == 2) {
                    return false;
                }
                PDFViewCtrl ctrl = PDFViewCtrl.this;
                // While a page slide is running, double taps are consumed and ignored.
                if (ctrl.pageSlider.sliding) {
                    return true;
                }
                if (ctrl.scaleDetector.isQuickScaleEnabled()) {
                    ctrl.quickScaleStart = new PointF(event.getX(), event.getY());
                } else {
                    ctrl.handleDoubleTapZoom(event);
                    GestureListener listener = ctrl.eventListener;
                    if (listener != null) {
                        listener.onDoubleTapEnd(event);
                    }
                    handled = true;
                }
                return handled;
            }

            // Down marks the start of a possible quick zoom so onScale treats the drag as one. Up
            // clears it and zooms only if no scale happened in between. A listener returning true
            // takes over and skips all of this.
            @Override
            public final boolean onDoubleTapEvent(MotionEvent event) {
                if (event.getButtonState() == 2) {
                    return false;
                }
                PDFViewCtrl ctrl = PDFViewCtrl.this;
                boolean sliding = ctrl.pageSlider.sliding;
                boolean result = true;
                if (sliding) {
                    return true;
                }
                GestureListener listener = ctrl.eventListener;
                boolean handled;
                if (listener != null) {
                    handled = listener.onDoubleTapEvent(event);
                } else {
                    handled = false;
                }
                if (!handled) {
                    int actionMasked = event.getActionMasked();
                    // Actions 0 and 1 are MotionEvent down and up.
                    if (actionMasked != 0) {
                        if (actionMasked == 1) {
                            ctrl.inDoubleTapGesture = false;
                            boolean quickScaleEnabled = ctrl.scaleDetector.isQuickScaleEnabled();
                            // isScaling is set by onScaleBegin, so a double-tap drag that turned
                            // into a quick zoom does not also get the double-tap zoom.
                            if (!ctrl.isScaling && quickScaleEnabled) {
                                ctrl.handleDoubleTapZoom(event);
                                GestureListener endListener = ctrl.eventListener;
                                if (endListener != null) {
                                    endListener.onDoubleTapEnd(event);
                                }
                                return result;
                            }
                        }
                    } else {
                        ctrl.inDoubleTapGesture = true;
                    }
                }
                result = handled;
                return result;
            }

            // Every gesture starts here. The two-finger axis choice and the pan and scale
            // accumulators are reset, and any running fling is stopped.
            @Override
            public final boolean onDown(MotionEvent event) {
                if (event.getButtonState() == 2) {
                    return false;
                }
                PDFViewCtrl ctrl = PDFViewCtrl.this;
                ctrl.twoFingerScrollAxis = 4;
                ctrl.accumScale = 1.0F;
                ctrl.accumScrollX = 0.0F;
                ctrl.accumScrollY = 0.0F;
                ctrl.flingInterrupted = false;
                // A tap that stops a fling sets flingInterrupted. onSingleTapConfirmed then does
                // not forward that tap.
                if (!ctrl.scroller.isFinished()) {
                    ctrl.flingInterrupted = true;
                    ctrl.scroller.forceFinished(true);
                }
                // With scroll sync on, the view's scroll is made to match the scroll origin, less
                // the canvas offset when the position lies past it. The native and view positions
                // then agree before the gesture moves anything.
                if (!ctrl.pageSlider.sliding && ctrl.scrollSyncEnabled && ctrl.pdfDoc != null) {
                    int scrollX = ctrl.getScrollX();
                    int scrollY = ctrl.getScrollY();
                    if (PDFViewCtrl.isVerticalLayout(ctrl.pagePresentationMode)) {
                        if (ctrl.useCanvasOffsets) {
                            ctrl.verticalOffset = ctrl.getCanvasScrollOffset(ctrl.getCurCanvasId());
                        }
                        if (scrollY >= ctrl.verticalOffset && ctrl.hasCanvasOffset()) {
                            scrollY -= ctrl.verticalOffset;
                        }
                    } else {
                        if (ctrl.useCanvasOffsets) {
                            ctrl.horizontalOffset = ctrl.getCanvasScrollOffset(ctrl.getCurCanvasId());
                        }
                        if (scrollX >= ctrl.horizontalOffset && ctrl.hasCanvasOffset()) {
                            scrollX -= ctrl.horizontalOffset;
                        }
                    }
                    int dx = scrollX - ctrl.getScrollOriginX();
                    int dy = scrollY - ctrl.getScrollOriginY();
                    if (dx != 0 || dy != 0) {
                        ctrl.scrollBy(dx, dy);
                    }
                }
                // The anchor is the page point under the finger. onScroll scrolls so this point
                // stays under the finger.
                ctrl.resetAnchor = false;
                ctrl.updateAnchor(event.getX(), event.getY());
                GestureListener listener = ctrl.eventListener;
                if (listener != null) {
                    listener.onDown(event);
                }
                // In single-page modes, any scroller animation is aborted and the slider records
                // the down point. onScroll measures slide distance from this point.
                if (ctrl.pdfDoc != null && !ctrl.isContinuousMode(ctrl.pagePresentationMode)) {
                    OverScroller activeScroller = ctrl.getActiveScroller();
                    if (!activeScroller.isFinished()) {
                        activeScroller.abortAnimation();
                    }
                    PageSlider slider = ctrl.pageSlider;
                    slider.downX = event.getX();
                    slider.downY = event.getY();
                    slider.lastX = event.getX();
                    slider.lastY = event.getY();
                    slider.reset();
                }
                return true;
            }

            // While the zoom animator reports state 1, flings are ignored but still reported as
            // handled.
            @Override
            public final boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
                if (event1.getButtonState() == 2) {
                    return false;
                }
                PDFViewCtrl ctrl = PDFViewCtrl.this;
                ctrl.touchScrolling = false;
                boolean handled = true;
                ctrl.flingStarted = true;
                if (ctrl.zoomAnimator.getState() != 1) {
                    ctrl.pageSlider.flingStartX = ctrl.getScrollX();
                    ctrl.pageSlider.flingStartY = ctrl.getScrollY();
                    PageSlider slider = ctrl.pageSlider;
                    // A running page slide gets the fling. Otherwise the listener may consume it
                    // as an up event, and a free fling runs only when sliding is off, the mode is
                    // continuous, or no slide is in progress.
                    if (slider.sliding && ctrl.pdfDoc != null) {
                        handled = slider.fling(velocityX, velocityY);
                    } else {
                        GestureListener listener = ctrl.eventListener;
                        if ((listener == null || !listener.onUp(event1, UpEventType.FLING)) && ctrl.pdfDoc != null
                                && (!ctrl.pageSlidingEnabled || ctrl.isContinuousMode(ctrl.pagePresentationMode) || !ctrl.isPageSliding())) {
                            int maxX = ctrl.canvasWidth - ctrl.viewWidth;
                            int maxY = ctrl.canvasHeight - ctrl.viewHeight;
                            // The horizontal velocity is kept only when it is at least 1.5 times
                            // the vertical one, and both are damped to 75%. For vx=1000 and
                            // vy=800, 1000 < 1200, so the fling is vertical only with flingY=600.
                            float flingX = (float) ((Math.abs(velocityX) < Math.abs(velocityY) * 1.5 ? 0.0F : velocityX) * 0.75);
                            float flingY = (float) (velocityY * 0.75);
                            int scrollX = ctrl.getScrollX();
                            int scrollY = ctrl.getScrollY();
                            if (PDFViewCtrl.isVerticalLayout(ctrl.pagePresentationMode)) {
                                if (ctrl.useCanvasOffsets) {
                                    ctrl.verticalOffset = ctrl.getCanvasScrollOffset(ctrl.getCurCanvasId());
                                }
                                if (scrollY >= ctrl.verticalOffset && ctrl.hasCanvasOffset()) {
                                    scrollY -= ctrl.verticalOffset;
                                }
                            } else {
                                if (ctrl.useCanvasOffsets) {
                                    ctrl.horizontalOffset = ctrl.getCanvasScrollOffset(ctrl.getCurCanvasId());
                                }
                                if (scrollX >= ctrl.horizontalOffset && ctrl.hasCanvasOffset()) {
                                    scrollX -= ctrl.horizontalOffset;
                                }
                            }
                            // Velocities are negated because the scroll position moves opposite to
                            // the finger. The fling is bounded to 0 through canvas size minus view
                            // size on each axis.
                            ctrl.scroller.fling(scrollX, scrollY, -(int) flingX, -(int) flingY, 0, maxX, 0, maxY);
                            if (ctrl.scrollSyncEnabled) {
                                // With scroll sync on, the native side is told the whole fling
                                // distance up front (final minus start), not step by step. Native
                                // exceptions are swallowed so the fling still animates.
                                int dx = ctrl.scroller.getFinalX() - ctrl.scroller.getStartX();
                                int dy = ctrl.scroller.getFinalY() - ctrl.scroller.getStartY();
                                try {
                                    PDFViewCtrl.OnScroll(ctrl.nativeCtrl, dx, dy, false);
                                } catch (Exception ignored) {}
                                ctrl.requestRendering();
                            }
                            ctrl.invalidate();
                        }
                    }
                }
                return handled;
            }

            // One-finger moves go through, in order, the annotation two-finger pan, the listener's
            // onMove, page sliding in single-page modes, and finally anchor-based scrolling. The
            // first stage that consumes the move returns early.
            @Override
            public final boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
                if (event1.getButtonState() == 2) {
                    return false;
                }
                InputDevice device;
                if (event != null) {
                    device = InputDevice.getDevice(event.getDeviceId());
                } else {
                    device = null;
                }
                // not a mouse
                if (device == null || (device.getSources() & 0x2002) == 0) {
                    // Only non-mouse input sets touchScrolling. A missing first event or device
                    // counts as touch.
                    PDFViewCtrl.this.touchScrolling = true;
                }
                PDFViewCtrl ctrl = PDFViewCtrl.this;
                // While the zoom animator reports state 1, or after a pinch snapped the slide to a
                // page, moves are consumed without scrolling.
                if (ctrl.zoomAnimator.getState() != 1 && !ctrl.pageSlider.snappedToPage) {
                    GestureListener listener = ctrl.eventListener;
                    // The two-finger pan while annotating applies only with exactly two pointers
                    // and no zoom in progress.
                    if (listener != null && listener.isCreatingAnnotation() && event1.getPointerCount() == 2 && !ctrl.isZooming) {
                        if (ctrl.twoFingerScrollAxis == 4) {
                            // The threshold is 16 dp converted to pixels, so 48 px at 480 dpi. The
                            // pan accumulates until one axis passes it.
                            float threshold = Resources.getSystem().getDisplayMetrics().densityDpi / 160.0F * 16.0F;
                            ctrl.accumScrollX += distanceX;
                            ctrl.accumScrollY += distanceY;
                            float deltaX0 = event1.getX(0) - ctrl.prevPointer0X;
                            float deltaX1 = event1.getX(1) - ctrl.prevPointer1X;
                            float deltaY0 = event1.getY(0) - ctrl.prevPointer0Y;
                            float deltaY1 = event1.getY(1) - ctrl.prevPointer1Y;
                            ctrl.prevPointer0X = event1.getX(0);
                            ctrl.prevPointer1X = event1.getX(1);
                            ctrl.prevPointer0Y = event1.getY(0);
                            ctrl.prevPointer1Y = event1.getY(1);
                            // fingers moving apart or together do not count as a pan
                            if (deltaX0 <= 0.0F && deltaX1 >= 0.0F || deltaX0 >= 0.0F && deltaX1 <= 0.0F) {
                                ctrl.accumScrollX = 0.0F;
                            }
                            if (deltaY0 <= 0.0F && deltaY1 >= 0.0F || deltaY0 >= 0.0F && deltaY1 <= 0.0F) {
                                ctrl.accumScrollY = 0.0F;
                            }
                            // twoFingerScrollAxis 4 means no axis is chosen yet. 3 keeps only X
                            // movement and 2 keeps only Y, and the choice sticks until onDown
                            // resets it to 4. X wins only if it also exceeds Y.
                            if (Math.abs(ctrl.accumScrollX) > threshold && Math.abs(ctrl.accumScrollX) > Math.abs(ctrl.accumScrollY)) {
                                ctrl.twoFingerScrollAxis = 3;
                                distanceX = ctrl.accumScrollX;
                            } else if (Math.abs(ctrl.accumScrollY) > threshold) {
                                ctrl.twoFingerScrollAxis = 2;
                                distanceY = ctrl.accumScrollY;
                            }
                        }
                        // Only the chosen axis is scrolled. Both components are zeroed while the
                        // axis is still 4 or is 1.
                        if (!ctrl.pageSlider.sliding && ctrl.isLockedToAxis()) {
                            int axis = ctrl.twoFingerScrollAxis;
                            if (axis != 3) {
                                distanceX = 0.0F;
                            }
                            if (axis != 2) {
                                distanceY = 0.0F;
                            }
                            ctrl.scrollBy((int) distanceX, (int) distanceY);
                        }
                    }
                    GestureListener moveListener = ctrl.eventListener;
                    if ((moveListener == null || !moveListener.onMove(event, event1, distanceX, distanceY)) && ctrl.pdfDoc != null) {
                        if (ctrl.pageSlidingEnabled && !ctrl.isContinuousMode(ctrl.pagePresentationMode)) {
                            PageSlider current = ctrl.pageSlider;
                            if (!current.sliding) {
                                // When a slide is not yet running, the slider offset is taken from
                                // the current scroll. X stays 0 unless absolute scrolling or
                                // canvas offsets are in use. Scroll listeners are told of the new
                                // offset.
                                current.offsetX = !current.useAbsoluteScroll && !ctrl.useCanvasOffsets ? 0 : ctrl.getScrollX();
                                ctrl.pageSlider.offsetY = ctrl.getScrollY();
                                ArrayList<ScrollListener> listeners = ctrl.scrollListeners;
                                if (listeners != null) {
                                    for (ScrollListener scrollListener : listeners) {
                                        PageSlider state = ctrl.pageSlider;
                                        scrollListener.onScrollOffsetChanged(state.offsetX, state.offsetY);
                                    }
                                }
                            }
                            PageSlider slider = ctrl.pageSlider;
                            // Breaking out of this block skips the slide step for this move but
                            // still reaches the isPageSliding check below.
                            slide: {
                                if (slider.enabled && slider.pageCount != 0) {
                                    float x = event1.getX();
                                    float y = event1.getY();
                                    int scrollX = slider.ctrl.getScrollX();
                                    int scrollY = slider.ctrl.getScrollY();
                                    float stepX = slider.lastX - x;
                                    float stepY = slider.lastY - y;
                                    float totalX = x - slider.downX;
                                    float totalY = y - slider.downY;
                                    slider.lastX = x;
                                    slider.lastY = y;
                                    PDFViewCtrl owner = slider.ctrl;
                                    if (owner.useCanvasOffsets) {
                                        owner.updateScrollRanges();
                                        if (PDFViewCtrl.isVerticalLayout(slider.ctrl.pagePresentationMode)) {
                                            PDFViewCtrl target = slider.ctrl;
                                            target.verticalOffset = target.getCanvasScrollOffset(target.getCurCanvasId());
                                            PDFViewCtrl target2 = slider.ctrl;
                                            target2.pageVerticalOffset = target2.verticalOffset;
                                        } else {
                                            PDFViewCtrl target = slider.ctrl;
                                            target.horizontalOffset = target.getCanvasScrollOffset(target.getCurCanvasId());
                                            PDFViewCtrl target2 = slider.ctrl;
                                            target2.pageHorizontalOffset = target2.horizontalOffset;
                                        }
                                    }
                                    boolean absoluteX = slider.useAbsoluteScroll;
                                    int relativeScrollX;
                                    // Relative positions are measured from the current page's
                                    // offset, except with absolute scrolling and no canvas
                                    // offsets, where the raw scroll is used.
                                    if (absoluteX && !slider.ctrl.useCanvasOffsets) {
                                        relativeScrollX = scrollX;
                                    } else {
                                        relativeScrollX = scrollX - slider.ctrl.pageHorizontalOffset;
                                    }
                                    PDFViewCtrl horizontalOwner;
                                    int startScrollX;
                                    // The start position is the plain scroll, or the page offset
                                    // plus the distance slid so far.
                                    if (!absoluteX && !(horizontalOwner = slider.ctrl).useCanvasOffsets) {
                                        startScrollX = horizontalOwner.getScrollX();
                                    } else {
                                        startScrollX = slider.ctrl.pageHorizontalOffset + Math.abs(slider.accumulatedOffset);
                                    }
                                    boolean absoluteY = slider.useAbsoluteScroll;
                                    int relativeScrollY;
                                    if (absoluteY && !slider.ctrl.useCanvasOffsets) {
                                        relativeScrollY = scrollY;
                                    } else {
                                        relativeScrollY = scrollY - slider.ctrl.pageVerticalOffset;
                                    }
                                    PDFViewCtrl verticalOwner;
                                    int startScrollY;
                                    if (!absoluteY && !(verticalOwner = slider.ctrl).useCanvasOffsets) {
                                        startScrollY = verticalOwner.getScrollY();
                                    } else {
                                        startScrollY = slider.ctrl.pageVerticalOffset + Math.abs(slider.accumulatedOffset);
                                    }
                                    if (!slider.sliding) {
                                        // A slide starts only after at least 3 px of movement
                                        // along the dominant axis, and only when the page is
                                        // already at the edge in that direction (within 1 px).
                                        // Inside the page the move scrolls the page instead.
                                        if (!PDFViewCtrl.isVerticalLayout(slider.ctrl.pagePresentationMode) && Math.abs(totalX) > Math.abs(totalY)) {
                                            PDFViewCtrl target;
                                            if (totalX >= 3.0F) {
                                                if (relativeScrollX <= 1.0F) {
                                                    if (scrollX != startScrollX) {
                                                        target = slider.ctrl;
                                                        // Without canvas offsets, the view jumps once to the
                                                        // start position before sliding. The snapped flag
                                                        // keeps the jump from repeating.
                                                        if (!target.useCanvasOffsets && !slider.snapped) {
                                                            slider.snapped = true;
                                                            PDFViewCtrl.superScrollTo(target, startScrollX, 0);
                                                        }
                                                    }
                                                    slider.sliding = true;
                                                }
                                            } else if (totalX <= -3.0F) {
                                                PDFViewCtrl edgeOwner = slider.ctrl;
                                                if (relativeScrollX + edgeOwner.viewWidth >= edgeOwner.getViewCanvasWidth() - 1.0F) {
                                                    if (scrollX != startScrollX) {
                                                        target = slider.ctrl;
                                                        if (!target.useCanvasOffsets && !slider.snapped) {
                                                            slider.snapped = true;
                                                            PDFViewCtrl.superScrollTo(target, startScrollX, 0);
                                                        }
                                                    }
                                                    slider.sliding = true;
                                                }
                                            }
                                        } else if (!PDFViewCtrl.isVerticalLayout(slider.ctrl.pagePresentationMode) || !(Math.abs(totalY) > Math.abs(totalX))) {
                                            if (slider.sliding) {
                                                break slide;
                                            }
                                        } else {
                                            PDFViewCtrl target;
                                            if (totalY >= 3.0F) {
                                                if (relativeScrollY <= 1.0F) {
                                                    if (scrollY != startScrollY) {
                                                        target = slider.ctrl;
                                                        if (!target.useCanvasOffsets && !slider.snapped) {
                                                            slider.snapped = true;
                                                            PDFViewCtrl.superScrollTo(target, 0, startScrollY);
                                                        }
                                                    }
                                                    slider.sliding = true;
                                                }
                                            } else if (totalY <= -3.0F) {
                                                PDFViewCtrl edgeOwner = slider.ctrl;
                                                if (relativeScrollY + edgeOwner.viewHeight >= edgeOwner.getViewCanvasHeight() - 1.0F) {
                                                    if (scrollY != startScrollY) {
                                                        target = slider.ctrl;
                                                        if (!target.useCanvasOffsets && !slider.snapped) {
                                                            slider.snapped = true;
                                                            PDFViewCtrl.superScrollTo(target, 0, startScrollY);
                                                        }
                                                    }
                                                    slider.sliding = true;
                                                }
                                            }
                                        }
                                    }
                                    boolean scrolled;
                                    // The anchor page and its neighbours are prepared first, so
                                    // they can be drawn as the slide reveals them.
                                    if (slider.sliding) {
                                        slider.preparePage(slider.anchorPage);
                                        if (slider.hasPreviousPage(slider.currentPage, slider.anchorPage)) {
                                            slider.preparePage(slider.getPreviousPage(slider.anchorPage));
                                        }
                                        if (slider.hasNextPage(slider.currentPage, slider.anchorPage)) {
                                            slider.preparePage(slider.getNextPage(slider.anchorPage));
                                        }
                                        if (PDFViewCtrl.isVerticalLayout(slider.ctrl.pagePresentationMode)) {
                                            int dy;
                                            int currentScrollY;
                                            if (stepY < 0.0F) {
                                                slider.movingDown = false;
                                                // At the top, the move does not scroll. On the first
                                                // two pages it pulls the edge effect by the step as
                                                // a fraction of the view height.
                                                if (startScrollY <= 0) {
                                                    int page = slider.currentPage;
                                                    if (page == 1 || page == 2) {
                                                        GestureListener edgeListener = slider.ctrl.eventListener;
                                                        if (edgeListener != null) {
                                                            edgeListener.onPullEdgeEffects(-1, Math.abs(stepY) / slider.ctrl.viewHeight);
                                                        }
                                                    }
                                                    dy = 0;
                                                } else {
                                                    // The upward step is clamped so the position never
                                                    // goes above 0. From startScrollY 30 a step of -50
                                                    // moves only -30.
                                                    dy = Math.max(-startScrollY, (int) stepY);
                                                    slider.accumulatedOffset += dy;
                                                }
                                                currentScrollY = slider.ctrl.getScrollY();
                                                slider.ctrl.verticalScroller.startScroll(0, currentScrollY, 0, dy, 0);
                                                scrolled = true;
                                            } else if (!(stepY > 0.0F)) {
                                                scrolled = false;
                                            } else {
                                                slider.movingDown = true;
                                                PDFViewCtrl target = slider.ctrl;
                                                int limit;
                                                int consumed;
                                                if (target.useCanvasOffsets) {
                                                    // With canvas offsets, the room left is measured
                                                    // from the current scroll against the range less
                                                    // view height and overscroll. Otherwise it is
                                                    // measured from the start position.
                                                    limit = target.verticalRange - target.viewHeight - (int) target.pageSlider.overscroll;
                                                    consumed = target.getScrollY();
                                                } else {
                                                    limit = (slider.useAbsoluteScroll ? target.fullVerticalRange : target.verticalRange) - startScrollY;
                                                    consumed = target.viewHeight;
                                                }
                                                // For example, a limit of 900 with a consumed 800
                                                // leaves 100, so a step of 150 moves 100. At 0 or
                                                // less, the last page pulls the edge effect and
                                                // marks the end edge reached.
                                                int remaining = limit - consumed;
                                                if (remaining <= 0) {
                                                    if (slider.currentPage == slider.pageCount) {
                                                        GestureListener edgeListener = slider.ctrl.eventListener;
                                                        if (edgeListener != null) {
                                                            edgeListener.onPullEdgeEffects(1, Math.abs(stepY) / slider.ctrl.viewHeight);
                                                            slider.ctrl.overlayController.setEdgeReached(true);
                                                        }
                                                    }
                                                    dy = 0;
                                                } else {
                                                    dy = Math.min(remaining, (int) stepY);
                                                    slider.accumulatedOffset += dy;
                                                }
                                                currentScrollY = slider.ctrl.getScrollY();
                                                slider.ctrl.verticalScroller.startScroll(0, currentScrollY, 0, dy, 0);
                                                scrolled = true;
                                            }
                                            // leftStartPage becomes true once the scroll is more
                                            // than one view height from the start page, and stays
                                            // true for the rest of the slide.
                                            if (!slider.leftStartPage && Math.abs(slider.ctrl.getCanvasScrollOffset(slider.startPage) - slider.ctrl.getScrollY()) > slider.ctrl.viewHeight) {
                                                slider.leftStartPage = true;
                                            }
                                        } else {
                                            PDFViewCtrl target;
                                            int dx;
                                            int currentScrollX;
                                            if (stepX < 0.0F) {
                                                slider.movingRight = false;
                                                if (startScrollX > 0) {
                                                    // The leftward step is clamped so the position never
                                                    // goes below 0.
                                                    dx = Math.max(-startScrollX, (int) stepX);
                                                    slider.accumulatedOffset += dx;
                                                } else {
                                                    PDFViewCtrl edgeOwner = slider.ctrl;
                                                    boolean atEdge;
                                                    // In right-to-left layouts the ends swap. The left
                                                    // edge is the last page, and only that side sets the
                                                    // edge-reached indicator.
                                                    if (!edgeOwner.rightToLeftLanguage) {
                                                        int page = slider.currentPage;
                                                        atEdge = page == 1 || page == 2;
                                                    } else {
                                                        atEdge = slider.currentPage == slider.pageCount;
                                                    }
                                                    if (atEdge) {
                                                        GestureListener edgeListener = edgeOwner.eventListener;
                                                        if (edgeListener != null) {
                                                            edgeListener.onPullEdgeEffects(-1, Math.abs(stepX) / slider.ctrl.viewWidth);
                                                            PDFViewCtrl indicatorOwner = slider.ctrl;
                                                            if (indicatorOwner.rightToLeftLanguage) {
                                                                indicatorOwner.overlayController.setEdgeReached(true);
                                                            }
                                                        }
                                                    }
                                                    dx = 0;
                                                }
                                                currentScrollX = slider.ctrl.getScrollX();
                                                target = slider.ctrl;
                                                target.horizontalScroller.startScroll(currentScrollX, 0, dx, 0, 0);
                                                scrolled = true;
                                            } else if (!(stepX > 0.0F)) {
                                                scrolled = false;
                                            } else {
                                                slider.movingRight = true;
                                                PDFViewCtrl rangeOwner = slider.ctrl;
                                                int remaining;
                                                if (rangeOwner.useCanvasOffsets) {
                                                    // This mirrors the vertical limit. The room left is
                                                    // never more than the step itself.
                                                    remaining = rangeOwner.horizontalRange - rangeOwner.viewWidth - (int) rangeOwner.pageSlider.overscroll - rangeOwner.getScrollX();
                                                } else {
                                                    remaining = (slider.useAbsoluteScroll ? rangeOwner.fullHorizontalRange : rangeOwner.horizontalRange) - startScrollX - rangeOwner.viewWidth;
                                                }
                                                if (remaining > 0) {
                                                    dx = Math.min(remaining, (int) stepX);
                                                    slider.accumulatedOffset += dx;
                                                } else {
                                                    PDFViewCtrl edgeOwner = slider.ctrl;
                                                    boolean atEdge;
                                                    if (!edgeOwner.rightToLeftLanguage) {
                                                        atEdge = slider.currentPage == slider.pageCount;
                                                    } else {
                                                        int page = slider.currentPage;
                                                        atEdge = page == 1 || page == 2;
                                                    }
                                                    if (atEdge) {
                                                        GestureListener edgeListener = edgeOwner.eventListener;
                                                        if (edgeListener != null) {
                                                            edgeListener.onPullEdgeEffects(1, Math.abs(stepX) / slider.ctrl.viewWidth);
                                                            PDFViewCtrl indicatorOwner = slider.ctrl;
                                                            if (!indicatorOwner.rightToLeftLanguage) {
                                                                indicatorOwner.overlayController.setEdgeReached(true);
                                                            }
                                                        }
                                                    }
                                                    dx = 0;
                                                }
                                                currentScrollX = slider.ctrl.getScrollX();
                                                target = slider.ctrl;
                                                target.horizontalScroller.startScroll(currentScrollX, 0, dx, 0, 0);
                                                scrolled = true;
                                            }
                                            if (!slider.leftStartPage && Math.abs(slider.ctrl.getCanvasScrollOffset(slider.startPage) - slider.ctrl.getScrollX()) > slider.ctrl.viewWidth) {
                                                slider.leftStartPage = true;
                                            }
                                        }
                                        // BEGIN is posted once per slide. Pending messages are
                                        // removed first so only one is queued.
                                        if (!slider.slideStarted) {
                                            PDFViewCtrl target = slider.ctrl;
                                            target.pageSlideState = PageSlideState.BEGIN;
                                            target.pageSlideHandler.removeMessages(0);
                                            slider.ctrl.pageSlideHandler.sendEmptyMessage(0);
                                            slider.slideStarted = true;
                                        }
                                        // shownPage is clamped to 1 through pageCount. With
                                        // pageCount 0 it ends at 0.
                                        if (slider.shownPage <= 0) {
                                            slider.shownPage = 1;
                                        }
                                        int shownPage = slider.shownPage;
                                        int pageCount = slider.pageCount;
                                        if (shownPage > pageCount) {
                                            slider.shownPage = pageCount;
                                        }
                                    } else {
                                        scrolled = false;
                                    }
                                    if (scrolled) {
                                        slider.ctrl.invalidate();
                                    }
                                }
                            }
                            // While a page slide is in progress, the move belongs to the slide and
                            // normal scrolling is skipped.
                            if (ctrl.isPageSliding()) {
                                return true;
                            }
                        }
                        // After a pinch sets resetAnchor, the anchor is re-taken at the current
                        // finger. The next scroll then does not jump back to the point grabbed
                        // before the pinch.
                        if (ctrl.resetAnchor) {
                            ctrl.updateAnchor(event1.getX(), event1.getY());
                            ctrl.resetAnchor = false;
                        }
                        // During a slide, a two-finger move while annotating is consumed so the
                        // slide keeps going.
                        if (ctrl.pageSlider.sliding) {
                            GestureListener annotListener = ctrl.eventListener;
                            if (annotListener != null && annotListener.isCreatingAnnotation() && event1.getPointerCount() == 2) {
                                return true;
                            }
                        }
                        ctrl.pageSlider.sliding = false;
                        float x = event1.getX();
                        float y = event1.getY();
                        // Scroll by the gap between where the anchor is drawn and where the finger
                        // is, so the grabbed page point follows the finger exactly.
                        double[] anchorOnScreen = ctrl.pagePointToScreen(ctrl.anchorX, ctrl.anchorY, ctrl.anchorPage);
                        float dx = (float) anchorOnScreen[0] - x;
                        float dy = (float) anchorOnScreen[1] - y;
                        if (ctrl.directionalLockEnabled) {
                            if (ctrl.directionalLockState == 4) {
                                // The lock is decided once, while the state is 4. A move over 1.4
                                // times longer on one axis locks to it, so dy=14 and dx=9 gives 14
                                // > 12.6, which is state 1 and keeps Y only. State 2 keeps X only
                                // and state 3 keeps both.
                                if (Math.abs(distanceY) > Math.abs(distanceX) * 1.4F) {
                                    ctrl.directionalLockState = 1;
                                } else if (Math.abs(distanceX) > Math.abs(distanceY) * 1.4F) {
                                    ctrl.directionalLockState = 2;
                                } else {
                                    ctrl.directionalLockState = 3;
                                }
                            }
                            switch (ctrl.directionalLockState) {
                                case 1:
                                    dx = 0.0F;
                                    break;
                                case 2:
                                    dy = 0.0F;
                                    break;
                                default:
                                    break;
                            }
                        }
                        ctrl.scrollBy((int) dx, (int) dy);
                    }
                }
                return true;
            }

            @Override
            public final void onShowPress(MotionEvent event) {
                if (event.getButtonState() == 2) {
                    return;
                }
                GestureListener listener = PDFViewCtrl.this.eventListener;
                if (listener != null) {
                    listener.onShowPress(event);
                }
            }

            // A tap during a slide is consumed. ignoreNextSingleTap swallows exactly one confirmed
            // tap and then clears itself.
            @Override
            public final boolean onSingleTapConfirmed(MotionEvent event) {
                if (event.getButtonState() == 2) {
                    return false;
                }
                PDFViewCtrl ctrl = PDFViewCtrl.this;
                if (ctrl.pageSlider.sliding) {
                    return true;
                }
                if (!ctrl.ignoreNextSingleTap) {
                    // Taps that stopped a fling are not forwarded. The delayed message fires 200
                    // ms after a forwarded tap, and only when a listener exists.
                    if (!ctrl.flingInterrupted) {
                        GestureListener listener = ctrl.eventListener;
                        if (listener != null) {
                            listener.onSingleTapConfirmed(event);
                            ctrl.singleTapHandler.sendEmptyMessageDelayed(0, 200L);
                        }
                    }
                    return false;
                }
                ctrl.ignoreNextSingleTap = false;
                return false;
            }

            // Secondary-button taps are consumed without reaching the listener.
            @Override
            public final boolean onSingleTapUp(MotionEvent event) {
                if (event.getButtonState() == 2) {
                    return true;
                }
                PDFViewCtrl ctrl = PDFViewCtrl.this;
                if (ctrl.pageSlider.sliding) {
                    return true;
                }
                GestureListener listener = ctrl.eventListener;
                if (listener != null) {
                    listener.onSingleTapUp(event);
                }
                return false;
            }

            @Override
            public final void onLongPress(MotionEvent event) {
                if (event.getButtonState() == 2) {
                    return;
                }
                PDFViewCtrl.this.handleLongPress(event);
            }
        }, null, true);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            // Zoom needs zoomEnabled, and is skipped while the zoom animator reports state 1.
            @Override
            public final boolean onScale(ScaleGestureDetector detector) {
                PDFViewCtrl ctrl = PDFViewCtrl.this;
                ctrl.scaleEnded = false;
                if (ctrl.zoomEnabled && ctrl.zoomAnimator.getState() != 1) {
                    boolean blocked;
                    // While a page slide is in progress, a pinch may start only if the slide has
                    // moved less than snapThreshold and the slider is unlocked. The page under the
                    // focus is snapped to first, and snappedToPage stops the check repeating for
                    // the rest of the gesture.
                    if (!ctrl.pageSlider.snappedToPage && ctrl.pageSlidingEnabled && !ctrl.isContinuousMode(ctrl.pagePresentationMode)) {
                        PageSlider slider = ctrl.pageSlider;
                        if (slider.sliding && ctrl.pdfDoc != null) {
                            float offset = Math.abs(slider.accumulatedOffset);
                            PageSlider current = ctrl.pageSlider;
                            // Past the threshold, or while locked, the scale event is consumed
                            // without zooming.
                            if (!(offset < current.snapThreshold) || current.locked) {
                                blocked = true;
                            } else {
                                // The page under the focus is snapped to before zooming, so the
                                // zoom applies to a settled page.
                                ctrl.slideToPage(ctrl.getPageNumberFromScreenPt(detector.getFocusX(), detector.getFocusY()));
                                ctrl.pageSlider.snappedToPage = true;
                                blocked = false;
                            }
                        } else {
                            blocked = false;
                        }
                    } else {
                        blocked = false;
                    }
                    if (!blocked) {
                        if (!ctrl.scaleHandledByListener && ctrl.pdfDoc != null) {
                            ctrl.resetAnchor = true;
                            ctrl.scaleFocusX = detector.getFocusX();
                            float focusY = detector.getFocusY();
                            ctrl.scaleFocusY = focusY;
                            float previousX = ctrl.lastFocusX;
                            float none = 0.0F;
                            // lastFocusX and lastFocusY are set to -1 in onScaleBegin. The first
                            // onScale copies the current focus into them, so the first drift is 0
                            // instead of a jump from the old focus.
                            if (previousX < 0.0F) {
                                ctrl.lastFocusX = ctrl.scaleFocusX;
                            }
                            if (ctrl.lastFocusY < 0.0F) {
                                ctrl.lastFocusY = focusY;
                            }
                            float focusX = ctrl.scaleFocusX;
                            // Drift is the previous focus minus the current one, so scrolling by
                            // it moves the content with the fingers.
                            float dx = -focusX + ctrl.lastFocusX;
                            float dy = -focusY + ctrl.lastFocusY;
                            ctrl.lastFocusX = focusX;
                            ctrl.lastFocusY = focusY;
                            float scaleFactor = detector.getScaleFactor();
                            // The -1 sentinel from onScaleBegin is replaced by the first real
                            // factor, so the min/max clamp below always has a previous factor to
                            // fall back on.
                            if (ctrl.lastScaleFactor < 0.0F) {
                                ctrl.lastScaleFactor = scaleFactor;
                            }
                            GestureListener listener = ctrl.eventListener;
                            if (listener != null && listener.isCreatingAnnotation() && ctrl.twoFingerScrollAxis == 4) {
                                float totalScale = ctrl.accumScale * scaleFactor;
                                ctrl.accumScale = totalScale;
                                // A pan while annotating is only considered when the accumulated
                                // scale stays within 0.5 to 2 and this step's factor within 0.8 to
                                // 1.25. Otherwise the gesture is marked as axis 1, a real pinch.
                                if (!(totalScale > 2.0F) && !(totalScale < 0.5F) && !(scaleFactor > 1.25F) && !(scaleFactor < 0.8F)) {
                                    // The span must change by less than 10% either way, since
                                    // 0.9090909 is 1/1.1. A nearly constant finger distance means
                                    // the fingers are moving together, not pinching.
                                    if (detector.getCurrentSpan() < detector.getPreviousSpan() * 1.1
                                            && detector.getCurrentSpan() > detector.getPreviousSpan() * 0.9090909F) {
                                        // The threshold here is 32 dp, twice the one in onScroll,
                                        // so 96 px at 480 dpi. The focus drift during a scale must
                                        // be larger before it counts as a two-finger pan.
                                        float threshold = Resources.getSystem().getDisplayMetrics().densityDpi / 160.0F * 32.0F;
                                        float totalX = ctrl.accumScrollX += dx;
                                        ctrl.accumScrollY += dy;
                                        if (Math.abs(totalX) > threshold && Math.abs(ctrl.accumScrollX) > Math.abs(ctrl.accumScrollY)) {
                                            ctrl.twoFingerScrollAxis = 3;
                                        } else if (Math.abs(ctrl.accumScrollY) > threshold) {
                                            ctrl.twoFingerScrollAxis = 2;
                                        }
                                    }
                                } else {
                                    // Axis 1 is neither 2 nor 3, so the locked-axis branch below
                                    // zeroes both scroll components for it.
                                    ctrl.twoFingerScrollAxis = 1;
                                }
                            }
                            // When locked to an axis, only the chosen component of the focus drift
                            // is scrolled and no zoom is applied for this event.
                            if (ctrl.isLockedToAxis()) {
                                int axis = ctrl.twoFingerScrollAxis;
                                ctrl.scrollBy((int) (axis != 3 ? 0.0F : dx), (int) (axis == 2 ? dy : none));
                                return true;
                            }
                            ctrl.scrollBy((int) dx, (int) dy);
                            float factor;
                            if (ctrl.inDoubleTapGesture) {
                                // During a quick zoom that has reached a limit, the previous
                                // factor is reused, so the zoom does not keep moving in that
                                // direction. The second check can override the first.
                                if (ctrl.zoomingIn && ctrl.hitMinZoom) {
                                    factor = ctrl.lastScaleFactor;
                                    if (PDFViewCtrl.debugEnabled) {
                                        Log.d(PDFViewCtrl.TAG, "scale: HIT MIN AND ABOVE");
                                    }
                                } else {
                                    factor = scaleFactor;
                                }
                                if (!ctrl.zoomingIn && ctrl.hitMaxZoom) {
                                    factor = ctrl.lastScaleFactor;
                                    if (PDFViewCtrl.debugEnabled) {
                                        Log.d(PDFViewCtrl.TAG, "scale: HIT MAX AND BELOW");
                                    }
                                }
                                ctrl.lastScaleFactor = factor;
                            } else {
                                factor = scaleFactor;
                            }
                            double requestedZoom;
                            if (ctrl.inDoubleTapGesture) {
                                ctrl.quickZoomed = true;
                                requestedZoom = ctrl.scaleStartZoom * factor;
                            } else {
                                requestedZoom = ctrl.scaleStartZoom * scaleFactor;
                            }
                            // Changes under 0.01 are dropped, so 1.000 to 1.005 does nothing. The
                            // value is narrowed to float before the comparison.
                            double newZoom = (float) ctrl.clampZoom(requestedZoom);
                            if (Math.abs(newZoom - ctrl.getZoom()) >= 0.01) {
                                if (ctrl.inDoubleTapGesture) {
                                    ctrl.setZoom(newZoom);
                                } else {
                                    // Adding 0.5 before the int cast rounds the focus to the
                                    // nearest pixel instead of truncating. A quick zoom uses
                                    // setZoom and ignores the focus.
                                    ctrl.setZoomAt((int) (ctrl.scaleFocusX + 0.5), (int) (ctrl.scaleFocusY + 0.5), newZoom);
                                }
                                ctrl.zoomHandler.removeMessages(0);
                                // The delayed zoom message is re-armed on every zoom step. It
                                // fires one second after the last change, not after the first.
                                ctrl.zoomHandler.sendEmptyMessageDelayed(0, 1000L);
                                ctrl.invalidate();
                            }
                        }
                        GestureListener listener = ctrl.eventListener;
                        // The result is false unless the listener's onScale returns true. The
                        // blocked path above still returns true.
                        if (listener == null || !listener.onScale(detector.getFocusX(), detector.getFocusY())) {
                            return false;
                        }
                    }
                }
                return true;
            }

            @Override
            public final boolean onScaleBegin(ScaleGestureDetector detector) {
                PDFViewCtrl ctrl = PDFViewCtrl.this;
                boolean handled = true;
                ctrl.scaleStarted = true;
                ctrl.hasScaled = true;
                ctrl.scaleHandledByListener = false;
                ctrl.isScaling = true;
                ctrl.resetAnchor = false;
                if (ctrl.zoomEnabled) {
                    boolean blocked;
                    if (ctrl.pageSlidingEnabled && !ctrl.isContinuousMode(ctrl.pagePresentationMode) && ctrl.pageSlider.sliding && ctrl.pdfDoc != null) {
                        GestureListener listener;
                        // With blockScaleWhileAnnotating set, a pinch that starts mid-slide while
                        // an annotation is being created is refused outright.
                        if (!ctrl.blockScaleWhileAnnotating || (listener = ctrl.eventListener) == null || !listener.isCreatingAnnotation()) {
                            float offset = Math.abs(ctrl.pageSlider.accumulatedOffset);
                            PageSlider slider = ctrl.pageSlider;
                            if (offset < slider.snapThreshold && !slider.locked) {
                                ctrl.slideToPage(ctrl.getPageNumberFromScreenPt(detector.getFocusX(), detector.getFocusY()));
                                ctrl.pageSlider.snappedToPage = true;
                                blocked = false;
                            } else {
                                blocked = true;
                            }
                        } else {
                            blocked = true;
                        }
                    } else {
                        blocked = false;
                    }
                    if (!blocked) {
                        ctrl.overlayController.hide();
                        GestureListener listener = ctrl.eventListener;
                        // A listener that takes over the scale sets scaleHandledByListener.
                        // onScale and onScaleEnd then skip the built-in zoom for this gesture.
                        if (listener != null && listener.onScaleBegin(detector.getFocusX(), detector.getFocusY())) {
                            ctrl.scaleHandledByListener = true;
                            return handled;
                        }
                        if (ctrl.pdfDoc != null) {
                            // Pending and native renders are cancelled before zooming, so stale
                            // tiles are not finished at the old zoom. The handle is checked
                            // because native creation can fail and leave it at 0.
                            ctrl.renderHandler.removeMessages(0);
                            long handle = ctrl.nativeCtrl;
                            if (handle != 0L) {
                                try {
                                    PDFViewCtrl.CancelRenderingAsync(handle);
                                } catch (Exception ignored) {}
                            }
                            // The page range defaults to every page. Single-page presentation
                            // modes narrow it to the pages placed on the current canvas.
                            ctrl.scaleFirstPage = 1;
                            ctrl.scaleLastPage = ctrl.getPageCount();
                            if (!ctrl.isContinuousMode(ctrl.pagePresentationMode)) {
                                int canvasId = PDFViewCtrl.GetCurCanvasId(ctrl.nativeCtrl);
                                double[] rects = PDFViewCtrl.GetPageRectsOnCanvas(ctrl.nativeCtrl, canvasId);
                                if (rects.length > 0) {
                                    ctrl.scaleFirstPage = (int) rects[0];
                                    // The array is read in groups of five doubles with a page
                                    // number first in each group, so index 0 gives the first page
                                    // and length - 5 the last. With two pages (length 10), index 5
                                    // is read. An empty array keeps the full range from 1 to the
                                    // page count.
                                    ctrl.scaleLastPage = (int) rects[rects.length - 5];
                                }
                            }
                            ctrl.isZooming = true;
                            ctrl.onScaleBegin2(detector.getFocusX(), detector.getFocusY());
                            // These -1 sentinels are read by the first onScale as "not yet set".
                            ctrl.lastScaleFactor = -1.0F;
                            ctrl.quickZoomed = false;
                            ctrl.lastFocusX = -1.0F;
                            ctrl.lastFocusY = -1.0F;
                            ctrl.zoomHandler.removeMessages(0);
                            ctrl.zoomHandler.sendEmptyMessageDelayed(0, 1000L);
                        }
                        return handled;
                    }
                }
                return false;
            }

            @Override
            public final void onScaleEnd(ScaleGestureDetector detector) {
                PDFViewCtrl ctrl = PDFViewCtrl.this;
                boolean blocked = true;
                ctrl.scaleEnded = true;
                ctrl.isScaling = false;
                ctrl.isZooming = false;
                // When the gesture ended locked to an axis, no zoom is committed, tiling is not
                // updated and the overlay hidden in onScaleBegin stays hidden.
                if (!ctrl.isLockedToAxis()) {
                    ctrl.updateTiling();
                    if (ctrl.zoomEnabled) {
                        // blocked starts true, so a slide that is past the snap threshold or
                        // locked also skips the final zoom and leaves the overlay hidden.
                        if (!ctrl.pageSlider.snappedToPage && ctrl.pageSlidingEnabled && !ctrl.isContinuousMode(ctrl.pagePresentationMode)) {
                            PageSlider slider = ctrl.pageSlider;
                            if (slider.sliding && ctrl.pdfDoc != null) {
                                float offset = Math.abs(slider.accumulatedOffset);
                                PageSlider current = ctrl.pageSlider;
                                if (offset < current.snapThreshold && !current.locked) {
                                    ctrl.slideToPage(ctrl.getPageNumberFromScreenPt(detector.getFocusX(), detector.getFocusY()));
                                    ctrl.pageSlider.snappedToPage = true;
                                    blocked = false;
                                }
                            } else {
                                blocked = false;
                            }
                        } else {
                            blocked = false;
                        }
                        if (!blocked) {
                            if (!ctrl.scaleHandledByListener && ctrl.pdfDoc != null) {
                                ctrl.scaleFocusX = detector.getFocusX();
                                ctrl.scaleFocusY = detector.getFocusY();
                                float scaleFactor = detector.getScaleFactor();
                                // A quick zoom finishes with the last accepted factor, which
                                // respects the min/max hold applied in onScale. A pinch uses the
                                // detector's final factor.
                                float newZoom = (float) ctrl.clampZoom(ctrl.quickZoomed ? (double) (ctrl.scaleStartZoom * ctrl.lastScaleFactor) : ctrl.scaleStartZoom * scaleFactor);
                                // The pending one-second zoom message is dropped, since the zoom
                                // is committed here.
                                ctrl.zoomHandler.removeMessages(0);
                                if (ctrl.quickZoomed) {
                                    ctrl.setZoom(newZoom);
                                } else {
                                    ctrl.setZoomAt((int) ctrl.scaleFocusX, (int) ctrl.scaleFocusY, newZoom);
                                }
                            }
                            // snappedToPage is cleared so the next gesture can snap again.
                            ctrl.pageSlider.snappedToPage = false;
                            ctrl.quickScaleStart = null;
                            if (ctrl.eventListener != null && !ctrl.isLockedToAxis()) {
                                ctrl.eventListener.onScaleEnd(detector.getFocusX(), detector.getFocusY());
                                ctrl.invalidate();
                            }
                            ctrl.invalidate();
                            ctrl.overlayController.show();
                        }
                    }
                }
            }
        });
        renderHandler = new RenderHandler(this);
        layoutHandler = new LayoutHandler(this);
        pageChangeHandler = new PageChangeHandler(this);
        annotationHandler = new AnnotationHandler(this);
        pageSlideHandler = new PageSlideHandler(this);
        drawHandler = new DrawHandler(this);
        downloadHandler = new DownloadHandler(this);
        zoomHandler = new ZoomHandler(this);
        singleTapHandler = new SingleTapHandler(this);
        thumbnailHandler = new ThumbnailHandler(this);
        textSearchHandler = new TextSearchHandler(this);
        errorHandler = new ErrorHandler(this);
        customEventHandler = new CustomEventHandler(this);
        updateHandler = new UpdateHandler(this);
        animationHandler = new AnimationHandler(this);
        this.scrollEndHandler = new ScrollEndHandler(this);
        drawingPaused = false;
        scrollSyncEnabled = true;
        isZooming = false;
        isRendering = false;
        isTiling = false;
        isLoading = false;
        pageRectCache = new SparseArray<>();
        zoomAnimationEnabled = true;
        maxAnimationDuration = 2000;
        minAnimationDuration = 750;
        touchScrolling = false;
        flingStarted = false;
        scaleStarted = false;
        scaleEnded = false;
        this.annotsLoaded = false;
        scaleHandledByListener = false;
        flingInterrupted = false;
        attached = false;
        renderMode = 0;
        viewStateListener = null;
        thumbnailQuality = 0;
        thumbnailsPaused = false;
        thumbnailsCached = false;
        pageChangeListeners = null;
        currentPageNumber = 1;
        totalPages = 1;
        pageSlideState = PageSlideState.END;
        documentLoadListeners = null;
        layoutChangeListener = null;
        documentChangeListener = null;
        readOnly = false;
        renderingListener = null;
        // With ZoomLimitMode NONE, the zoom range is 0 to 500000.
        minZoom = 0.0;
        maxZoom = 500000.0;
        zoomLimitMode = ZoomLimitMode.NONE;
        this.fitZoom = 1.0;
        fitWidthZoom = 1.0;
        fitHeightZoom = 1.0;
        this.fitPageZoom = 1.0;
        pageViewMode = PageViewMode.FIT_PAGE;
        pageRefViewMode = PageViewMode.NOT_DEFINED;
        pagePresentationMode = PagePresentationMode.SINGLE;
        // Two tile slots.
        tileBuffers = new TileManager.Tile[2];
        visiblePages = new ArrayList<>(10);
        pageColor = Color.argb(255, 255, 255, 255);
        defaultPageColor = Color.argb(255, 255, 255, 255);
        pagePaint = new Paint();
        pagePaint.setColor(pageColor);
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setAntiAlias(true);
        pagePaint.setFilterBitmap(false);
        // A copy of the page paint that multiplies, so it keeps the same colour and flags.
        pageMultiplyPaint = new Paint(pagePaint);
        pageMultiplyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        showSelectedPage = true;
        drawPageShadow = true;
        viewBackgroundColor = -1709592;
        setBackgroundColor(-1709592);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(viewBackgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setFilterBitmap(false);
        // The debug paints exist only if debugEnabled is true at construction. Turning it on later
        // leaves them null.
        if (debugEnabled) {
            debugOrangePaint = new Paint();
            debugOrangePaint.setColor(Color.argb(50, 240, 177, 114));
            debugOrangePaint.setStyle(Paint.Style.FILL);
            debugOrangePaint.setAntiAlias(true);
            debugOrangePaint.setFilterBitmap(false);
            debugRedStrokePaint = new Paint();
            debugRedStrokePaint.setColor(Color.argb(50, 255, 0, 0));
            debugRedStrokePaint.setStyle(Paint.Style.STROKE);
            debugRedStrokePaint.setAntiAlias(true);
            debugRedStrokePaint.setFilterBitmap(false);
            debugTealPaint = new Paint(debugOrangePaint);
            debugTealPaint.setColor(Color.argb(50, 10, 186, 181));
            debugPeachPaint = new Paint(debugTealPaint);
            debugPeachPaint.setColor(Color.argb(50, 255, 198, 123));
            debugRedPaint = new Paint();
            debugRedPaint.setColor(Color.argb(50, 255, 0, 0));
            debugRedPaint.setStyle(Paint.Style.FILL);
            debugRedPaint.setAntiAlias(true);
            debugRedPaint.setFilterBitmap(false);
            debugBluePaint = new Paint();
            debugBluePaint.setColor(Color.argb(50, 0, 0, 255));
            debugBluePaint.setStyle(Paint.Style.FILL);
            debugBluePaint.setAntiAlias(true);
            debugBluePaint.setFilterBitmap(false);
            debugTextPaint = new Paint();
            debugTextPaint.setColor(-16777216);
            debugTextPaint.setStrokeJoin(Paint.Join.ROUND);
            debugTextPaint.setStrokeCap(Paint.Cap.ROUND);
            debugTextPaint.setStyle(Paint.Style.STROKE);
            debugTextPaint.setTextAlign(Paint.Align.LEFT);
            debugTextPaint.setTextSize(30.0F);
            debugGreenPaint = new Paint();
            debugGreenPaint.setColor(Color.argb(100, 0, 255, 0));
            debugGreenPaint.setStyle(Paint.Style.FILL);
            debugGreenPaint.setAntiAlias(true);
            debugGreenPaint.setFilterBitmap(false);
            debugMintPaint = new Paint();
            debugMintPaint.setColor(Color.argb(100, 0, 255, 100));
            debugMintPaint.setStyle(Paint.Style.FILL);
            debugMintPaint.setAntiAlias(true);
            debugMintPaint.setFilterBitmap(false);
            debugLimePaint = new Paint();
            debugLimePaint.setColor(Color.argb(100, 100, 255, 0));
            debugLimePaint.setStyle(Paint.Style.FILL);
            debugLimePaint.setAntiAlias(true);
            debugLimePaint.setFilterBitmap(false);
            debugPaleGreenPaint = new Paint();
            debugPaleGreenPaint.setColor(Color.argb(100, 100, 255, 100));
            debugPaleGreenPaint.setStyle(Paint.Style.FILL);
            debugPaleGreenPaint.setAntiAlias(true);
            debugPaleGreenPaint.setFilterBitmap(false);
        }
        this.pdfDoc = null;
        tileManager = new TileManager();
        renderQueue = new RenderQueue();
        scroller = new OverScroller(context);
        horizontalScroller = new OverScroller(context);
        verticalScroller = new OverScroller(context);
        pageMatrix = new Matrix();
        inverseMatrix = new Matrix();
        viewClip = new android.graphics.Rect();
        drawRect = new android.graphics.Rect();
        srcRectF = new RectF();
        dstRectF = new RectF();
        // Long presses are not reported by this detector.
        gestureDetector.setIsLongpressEnabled(false);
        touchEnabled = true;
        ignoreNextSingleTap = false;
        setFocusable(true);
        setFocusableInTouchMode(true);
        setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(true);
        setScrollBarStyle(50331648);
        // A ViewGroup skips its own drawing by default. This turns it back on.
        setWillNotDraw(false);
        pageSlidingEnabled = true;
        pageTurnAnimationEnabled = true;
        int longAnimTime = pageSlideDuration = context.getResources().getInteger(android.R.integer.config_longAnimTime);
        pageSlideMaxDuration = 1000;
        // A slide lasts from the platform's long animation time up to 1000 ms.
        pageSlider = new PageSlider(longAnimTime, 1000);
        int shortTime = shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        zoomAnimator = new ZoomAnimator(shortTime);
        lastScrollX = 0;
        lastScrollY = 0;
        rightToLeftLanguage = false;
        overlayController = new OverlayController(this);
        try {
            // The native create call returns the control handle first and the renderer handle
            // second.
            long[] handles = PDFViewCtrlCreate(new RenderCallback());
            long ctrlHandle = nativeCtrl = handles[0];
            nativeRenderer = handles[1];
            nativeJsCallback = SetJavaScriptEventCallback(ctrlHandle, new JavaScriptEventHandler(context), null);
            setImageSmoothing(false);
            setCaching(false);
            setOverprint(OverprintMode.PDFX);
            // The reference mode is set from pageViewMode (FIT_PAGE), not from the NOT_DEFINED
            // field.
            setPageViewMode(pageViewMode);
            setPageRefViewMode(pageViewMode);
            // Keep the requested mode, load the field with the mode the native side reports, then
            // apply the request. The setter therefore runs with the field holding the current
            // native mode, not the requested one.
            PagePresentationMode requestedMode = pagePresentationMode;
            pagePresentationMode = getPagePresentationMode();
            setPagePresentationMode(requestedMode);
            // The cache size is a quarter of the maximum heap in whole megabytes. The division
            // truncates before the multiply, so a 200 MB heap gives 50 and a 255.9 MB heap gives
            // 63.
            setRenderedContentCacheSize((long) (Runtime.getRuntime().maxMemory() / 1048576L * 0.25));
        } catch (Exception e) {
            // If native creation fails, the constructor stops here. The native handles keep their
            // default of 0, the rest of the setup below is skipped, and the rect pool is not
            // filled.
            return;
        }
        boolean trace = PDFViewCtrl.debugTrace;
        if (trace && trace && checkDebugState(true) == checkDebugState(true)) {
            defaultSpacing = 3;
        }
        // Fill the shared rect pool with up to 64 spare rects
        RectPool pool = RectPool.Holder.INSTANCE;
        // The pool is never filled past 4096 in total. At 4032 or more existing rects, fewer than
        // 64 are added, and at 4096 or more the loop does not run.
        int count = 4096 - pool.size;
        if (64 <= count) {
            count = 64;
        }
        for (int index = 0; index < count; index++) {
            pool.recycle(new android.graphics.Rect());
        }
    }
}
