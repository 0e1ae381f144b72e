package com.soldebex.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.OverScroller;
import com.soldebex.common.PDFNetException;
import app.ui.ViewerState;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import viewer.tools.core.JavaScriptEventHandler;
import java.util.HashSet;
import java.util.concurrent.locks.ReentrantLock;
import android.net.Uri;
import com.soldebex.pdf.controls.FindTextOverlay;
import lib.tools.conversion.ConversionOptions;
import lib.tools.filters.ContentUriFilter;
import lib.util.graphics.math.ScaleMath;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;
import android.app.AlertDialog;
import com.soldebex.sdf.Obj;
import com.soldebex.sdf.ObjSet;
import viewer.core.display.TaskScheduler;
import viewer.core.display.ThumbnailEntry;
import viewer.core.display.ThumbnailManager;
import android.graphics.Canvas;
import com.soldebex.common.Matrix2D;
import core.viewer.render.TileManager.Tile;
import android.graphics.Region;
import com.soldebex.filters.Filter;
import com.soldebex.sdf.SecurityHandler;
import java.io.ByteArrayOutputStream;
import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.VideoView;
import android.content.DialogInterface;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.os.Debug;
import core.viewer.render.AnnotTile;
import app.viewer.support.BitmapPool;
import core.viewer.render.DocRenderer;
import core.viewer.render.TileManager;
import core.viewer.render.pool.RectPool;
import com.soldebex.sdf.DictIterator;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import android.view.PointerIcon;
import android.widget.ProgressBar;
import java.util.LinkedList;
import java.util.Queue;

/**
 * This class renders the documents in your application. It can also handle navigation
 * and base touch events like panning and zooming.
 * <p>
 * PDFViewCtrl is used to display PDF documents using PDFNet's rendering module.
 * It is also responsible for zooming, scrolling, and other page navigation.
 * <p>
 * PDFViewCtrl is the custom Android view that can be used to display a {@link PDFDoc}.
 */
@SuppressWarnings("unused")
public class PDFViewCtrl extends ViewGroup {

    /**
     * Handlers hold the view only through a WeakReference, so queued messages do not keep a
     * detached view alive. Once the view is collected, a message that arrives is silently ignored.
     */
    public static final class UpdateHandler extends Handler {

        public final WeakReference<PDFViewCtrl> ctrlRef;

        public UpdateHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<PDFViewCtrl>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            ctrl.requestRenderSafe();
        }
    }

    public static final class DeferredLayoutHandler extends Handler {

        public final WeakReference<PDFViewCtrl> ctrlRef;

        /**
         * Replays the stored lastDownEvent as a long press when the delayed message fires, then
         * marks the view as animating. The event passed is whatever lastDownEvent holds at that
         * moment, which may be null if nothing was stored.
         */
        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null) {
                ctrl.onLongPressEvent(ctrl.lastDownEvent);
                ctrl.animating = true;
            }
        }

        public DeferredLayoutHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<PDFViewCtrl>(ctrl);
        }
    }

    public static final class DocumentHandler extends Handler {

        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            DocumentSource source = ctrl.formFillListener;
            if (source != null) {
                int what = msg.what;
                // The cast throws ClassCastException on the handler's thread if formFillListener
                // is any DocumentSource that is not a ViewerState.
                ViewerState state = (ViewerState) source;
                if (what == 0) {
                    Objects.requireNonNull(state);
                    return;
                }
                Objects.requireNonNull(state);
            }
        }

        public DocumentHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<PDFViewCtrl>(ctrl);
        }
    }

    /**
     * Coalesces render requests. Many calls to requestRender before the looper runs collapse into
     * a single message 0. isAnimating is still set on every call, even when a message is already
     * queued.
     */
    public static final class DeferredHandler extends Handler {

        public final WeakReference<PDFViewCtrl> ctrlRef;

        // Coalesces repeated requests into a single pending message.
        /** Out of memory: the cache is purged and the view refreshed, as for a render request. */
        public final void onOutOfMemory() {
            requestRender();
        }

        public final void requestRender() {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            ctrl.isAnimating = true;
            if (!hasMessages(0)) {
                sendEmptyMessage(0);
            }
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            // A zero nativeCtrl means there is no native viewer yet. In that case the message is
            // dropped without purging the cache or refreshing.
            if (ctrl.nativeCtrl != 0L) {
                ctrl.purgeMemory();
                // A PDFNetException from refresh is swallowed. The purge has already happened by
                // then and is not undone, so a failed refresh still leaves the cache empty.
                try {
                    if (false) {
                        throw (PDFNetException) null;
                    }
                    ctrl.refresh();
                } catch (PDFNetException e) {
                }
            }
        }

        public DeferredHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<PDFViewCtrl>(ctrl);
        }
    }

    public static final class RenderingFinishedHandler extends Handler {

        public final WeakReference<PDFViewCtrl> ctrlRef;

        /**
         * Every message triggers a render request. Only what == 1 additionally reports
         * onRenderingFinished, and only when an eventListener is set.
         */
        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null) {
                ctrl.requestRenderSafe();
                if (msg.what == 1) {
                    ViewEventListener listener = ctrl.eventListener;
                    if (listener != null) {
                        listener.onRenderingFinished();
                    }
                }
            }
        }

        public RenderingFinishedHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<PDFViewCtrl>(ctrl);
        }
    }

    public interface ActionHandler {
    }

    public interface DocumentSource {
    }

    public interface ActionCompletedListener {
        void onActionCompleted(Action action);
    }

    public interface ViewChangeListener {
        void onViewChanged(int type, int value);
    }

    public static final String TAG = PDFViewCtrl.class.getName();
    public static boolean debugEnabled = false;
    public static boolean debugTrace = false;
    public static boolean debugLogging = false;
    public static int defaultSpacing = 2;
    public boolean isFlinging;
    /**
     * Draw, view-change, page-change and download listeners use copy-on-write lists, so they can
     * be iterated from handlers while being modified elsewhere. Render, scroll and canvas-size
     * listeners use plain ArrayLists and need external care if they are changed during iteration.
     */
    public CopyOnWriteArrayList<DrawListener> drawListeners;
    public ArrayList<RenderListener> renderListeners;
    public ArrayList<ScrollListener> scrollListeners;
    public ActionCompletedListener actionCompletedListener;
    public float mDownX;
    public PasswordDialog passwordDialog;
    public float mDownY;
    public ViewEventListener eventListener;
    public int[] pixelBuffer;
    public float mStartDist;
    public boolean isScrolling;
    public float mEndDist;
    public boolean doubleTapPending;
    public float mFlingX;
    public boolean doubleTapZoomPending;
    public float flingStartY;
    public float fitZoomScale;
    public boolean isFullyRendered;
    public int progressiveRenderDelay;
    /**
     * DownloadEventHandler compares this with the sequence number carried by each download event.
     */
    public int downloadSequence;
    /**
     * Read by DeferredLayoutHandler when the long-press message fires, so it must be assigned
     * before that message is sent.
     */
    public MotionEvent lastDownEvent;
    public float mSpanX;
    public boolean isDoubleTapZoom;
    public float mSpanY;
    public float mPivotX;
    public float mPivotY;
    public float mScale;
    public AnnotTile renderer;
    public ExternalAnnotManager annotManager;
    // Size of the view.
    public int canvasWidth;
    public int horizontalPageOffset;
    public float mPrevScale;
    public Thread renderThread;
    public float mOffsetX;
    public float mTranslateX;
    public float mOffsetY;
    public float mTranslateY;
    public boolean docLocked;
    public Bitmap backBuffer;
    /**
     * Last touch position on the view.
     */
    public PointF lastTouchPoint;
    public float densityScale;
    public int currentPage;
    public boolean scrollChanged;
    public ZoomMode2 currentViewMode;
    public int canvasHeight;
    public boolean hasPendingScroll;
    public boolean isDragging;
    public ArrayList<CanvasSizeListener> canvasSizeListeners;
    public boolean pauseRendering;
    public CopyOnWriteArrayList<ViewChangeListener> viewChangeListeners;
    // Set when the back buffer snapshot has to be taken again.
    public boolean isLayoutPending;
    // Rendering lock to ensure no modification or destruction is done to the tile and thumbnail managers.
    public final Lock renderLock;
    // Document lock
    public final Lock docLock;
    public PointF callPoint;
    public final Lock drawLock;
    public SparseArray<android.graphics.Rect> backBufferRects;
    public Set<Long> mPendingObjects;
    public int cachedVerticalRange;
    public int cachedHorizontalRange;
    public int cachedVerticalOffset;
    public int cachedHorizontalOffset;
    public int horizontalOffset;
    // Size of the scrollable canvas.
    public int tilingWidth;
    public int tilingHeight;
    public int pageSpacingPx;
    public int pageSlidingAnimationDuration;
    public int pageSlidingThreshSpeed;
    public int mPagePointPage;
    public int padding;
    public RectF mViewRect;
    /**
     * Mutable rectangle for internal use: source region of a thumbnail bitmap.
     */
    public RectF mDrawRect;
    public SparseArray<RectF> mPageRects;
    public SparseArray<RectF> pageBounds;
    public double currentZoom;
    public final Lock layoutLock;
    public boolean isCanvasDirty;
    public boolean zoomingInAddingAnnotationEnabled;
    public boolean isCanvasScrolling;
    public int downloadedPages;
    public boolean waitForLayout;
    public SparseIntArray savedScrollYByCanvas;
    public SparseIntArray pageRotations;
    public boolean scrollReset;
    public boolean scrollFinished;
    public boolean renderingError;
    public int mPageRotation;
    public android.graphics.Rect clipRect;
    public android.graphics.Rect mViewClip;
    public android.graphics.Rect mTempRect;
    public android.graphics.Rect mClipRect;
    public android.graphics.Rect mPageRectInt;
    public android.graphics.Rect mTileRect;
    public android.graphics.Rect mClipBounds;
    public RectF thumbMargins;
    public RectF backBufferSrcRect;
    public RectF dstRectF;
    public float flingVelocityX;
    public float flingVelocityY;
    public float mVelocityX;
    public float mVelocityY;
    public ViewChangeListener viewChangeListener;
    public boolean isZoomAnimating;
    public GestureDetector gestureDetector;
    public final ProgressiveRenderHandler renderHandler;
    public final DeferredHandler mLayoutHandler;
    public final CallbackHandler callbackHandler;
    public final FindTextHandler findTextHandler;
    public final DocumentHandler mDocumentHandler;
    public final DeferredLayoutHandler longPressHandler;
    public final PageRenderHandler pageRenderHandler;
    public final UpdateHandler zoomHandler;
    public boolean isInitialized;
    public boolean isTiling;
    public boolean isDirty;
    public boolean hasPendingUpdate;
    public boolean autoScrolling;
    public boolean isScaled;
    public boolean builtInPageSlidingEnabled;
    public int mPageHeight;
    public boolean interactionEnabled;
    public boolean mIsLocked;
    public boolean mIsTouchEnabled;
    public boolean stylusScaleEnabled;
    public boolean mIsDrawingEnabled;
    public boolean pinchInProgress;
    public boolean isFling;
    public boolean isAnimating;
    public int documentError;
    public DocumentListener documentListener;
    public int basePageColor;
    public boolean hitMinZoom;
    public boolean hitMaxZoom;
    public CopyOnWriteArrayList<PageChangeListener> pageChangeListeners;
    public int lastVisiblePage;
    public int firstVisiblePage;
    public DocumentSource formFillListener;
    public ActionHandler actionHandler;
    /**
     * Consumed and reset by CallbackHandler. Setting it again before a callback message is handled
     * produces only one notification.
     */
    public boolean hasLayoutChanged;
    public ToolListener mToolListener;
    public double minZoom;
    public double maxZoom;
    public PagePresentationMode presentationMode;
    public double fitZoom;
    public double fitZoomX;
    public double fitZoomY;
    public double currentFitZoom;
    public ZoomMode2 preferredViewMode;
    public ZoomMode2 lastZoomMode;
    public List<Integer> mPageIndices;
    /**
     * Set to the page count when a document opens, and used as the upper bound for
     * downloadedPages.
     */
    public int downloadPageCount;
    public int zoomAnimationDuration;
    public Paint pagePaint;
    public Paint mPageFillPaint;
    public boolean isCanvasCacheEnabled;
    public boolean edgeEffectsEnabled;
    public int mRenderFlags;
    public Paint mLinkPaint;
    public Paint mBorderPaint;
    public Paint fullResPaint;
    public Paint annotPaint;
    public Paint gridPaint;
    public Paint highlightPaint;
    public Paint backgroundPaint;
    public Paint mOutlinePaint;
    public Paint selectionPaint;
    public Paint textPaint;
    public Paint searchPaint;
    public Paint debugPaint;
    public PDFDoc pdfDoc;
    public TileManager tileManager;
    public OverScroller scroller;
    public OverScroller zoomScroller;
    public OverScroller horizontalScroller;
    public Matrix pageMatrix;
    public Matrix inverseMatrix;
    public android.graphics.Rect mVisibleRect;
    public android.graphics.Rect mBoundsRect;
    /**
     * Mutable rectangle for internal use: destination region on the view canvas.
     */
    public RectF dstRect;
    public RectF visibleRect;
    public boolean isDrawing;
    public boolean animating;
    public boolean mIsZooming;
    public int mPageIndex;
    public int currentPageSnapshot;
    public PageLayout scrollState;
    public int verticalPageSpacing;
    public DocRenderer mDocRenderer;
    public int scrollOffsetX;
    public int scrollOffsetY;
    public boolean fullRepaint;
    public DownloadManager docState;
    public boolean layoutRequested;
    public float pinchStartSpan;
    public boolean initialized;
    public float pinchStartX;
    public boolean inDoubleTapGesture;
    public float pinchStartY;
    public boolean isScaling;
    public boolean quickZoomed;
    public int lastScrollState;
    // Zoom at the moment a scale gesture started.
    public float scaleStartZoom;
    public boolean hasScaled;
    public float scaleFocusX;
    public float scaleFocusY;
    public float lastFocusX;
    public float lastFocusY;
    public DocumentConversion conversion;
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
    public boolean renderPending;
    public CopyOnWriteArrayList<DocumentConversionListener> conversionListeners;
    public boolean pageChangePending;
    public final Lock canvasLock;
    public PointF scrollOrigin;
    public SparseArray<android.graphics.Rect> pageClipRects;
    public Set<Long> pendingThumbRequests;
    public int viewWidth;
    public int viewHeight;
    // Scroll ranges and offsets, with cached copies
    public int horizontalRange;
    public int fullHorizontalRange;
    public int pageHorizontalOffset;
    public int verticalRange;
    public int fullVerticalRange;
    public int verticalOffset;
    public int pageVerticalOffset;
    public RectF viewRect;
    public SparseArray<RectF> previousPageRects;
    public double zoom;
    public final Lock thumbLock;
    /**
     * Internal flag to enable/disable zooming
     */
    public boolean zoomEnabled;
    public boolean pinchLocked;
    public boolean directionalLockEnabled;
    public int directionalLockState;
    public boolean useCanvasOffsets;
    public SparseIntArray pageOrder;
    public boolean annotationsHidden;
    public boolean formFieldsHighlighted;
    public boolean blockScaleWhileAnnotating;
    public int selectionMode;
    public android.graphics.Rect tileRect;
    public android.graphics.Rect srcRect;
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
    public ScaleGestureDetector scaleDetector;
    public final PageChangeHandler pageChangeHandler;
    public final SingleTapHandler singleTapHandler;
    public final CustomEventHandler customEventHandler;
    public final UpdateHandler updateHandler;
    public final AnimationHandler animationHandler;
    public boolean scrollSyncEnabled;
    public boolean isZooming;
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
    public int currentPageNumber;
    public int totalPages;
    public CopyOnWriteArrayList<DocumentDownloadListener> documentLoadListeners;
    public LayoutChangeListener layoutChangeListener;
    public DocumentChangeListener documentChangeListener;
    public boolean readOnly;
    public RenderingListener renderingListener;
    public double fitWidthZoom;
    public double fitHeightZoom;
    public double fitPageZoom;
    public ZoomMode2 pageRefViewMode;
    public PagePresentationMode pagePresentationMode;
    public TileManager.Tile[] tileBuffers;
    public List<Integer> visiblePages;
    public int pageColor;
    public int defaultPageColor;
    public Paint pageMultiplyPaint;
    public boolean showSelectedPage;
    public boolean drawPageShadow;
    public int viewBackgroundColor;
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
    public OverScroller verticalScroller;
    public android.graphics.Rect viewClip;
    public android.graphics.Rect drawRect;
    public RectF srcRectF;
    public boolean touchEnabled;
    public boolean ignoreNextSingleTap;
    public boolean pageSlidingEnabled;
    public boolean pageTurnAnimationEnabled;
    public int pageSlideDuration;
    public int pageSlideMaxDuration;
    public int shortAnimTime;
    public int lastScrollX;
    public int lastScrollY;
    public boolean rightToLeftLanguage;
    public OverlayController overlayController;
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
        backBufferRects = new SparseArray<>();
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
        clipRect = new android.graphics.Rect();
        dstRect = new RectF();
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
                            DocumentConversion task = ctrl.docState.conversion;
                            if (task != null) {
                                task.release();
                                ctrl.docState.conversion = null;
                            }
                            ctrl.removeConversionListener(ctrl.conversionCleanupListener);
                            return;
                        }
                    case FAILED:
                        {
                            DocumentConversion task = ctrl.docState.conversion;
                            if (task != null) {
                                task.release();
                                ctrl.docState.conversion = null;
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
                if (buttonState == MotionEvent.BUTTON_SECONDARY) {
                    return false;
                }
                PDFViewCtrl ctrl = PDFViewCtrl.this;
                // While a page slide is running, double taps are consumed and ignored.
                if (ctrl.pageLayout.sliding) {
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
                if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                    return false;
                }
                PDFViewCtrl ctrl = PDFViewCtrl.this;
                boolean sliding = ctrl.pageLayout.sliding;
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
                    if (actionMasked != MotionEvent.ACTION_DOWN) {
                        if (actionMasked == MotionEvent.ACTION_UP) {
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
                if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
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
                if (!ctrl.pageLayout.sliding && ctrl.scrollSyncEnabled && ctrl.pdfDoc != null) {
                    int scrollX = ctrl.getScrollX();
                    int scrollY = ctrl.getScrollY();
                    if (PDFViewCtrl.isVerticalLayout(ctrl.pagePresentationMode)) {
                        if (ctrl.isCanvasCacheEnabled) {
                            ctrl.verticalOffset = ctrl.getPageScrollOffset(ctrl.getCurCanvasId());
                        }
                        if (scrollY >= ctrl.verticalOffset && ctrl.isPageEdgeReached()) {
                            scrollY -= ctrl.verticalOffset;
                        }
                    } else {
                        if (ctrl.isCanvasCacheEnabled) {
                            ctrl.horizontalOffset = ctrl.getPageScrollOffset(ctrl.getCurCanvasId());
                        }
                        if (scrollX >= ctrl.horizontalOffset && ctrl.isPageEdgeReached()) {
                            scrollX -= ctrl.horizontalOffset;
                        }
                    }
                    int dx = scrollX - ctrl.getHorizontalScroll();
                    int dy = scrollY - ctrl.getVerticalScroll();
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
                if (ctrl.pdfDoc != null && !ctrl.isContinuousLayout(ctrl.pagePresentationMode)) {
                    OverScroller activeScroller = ctrl.getActiveScroller();
                    if (!activeScroller.isFinished()) {
                        activeScroller.abortAnimation();
                    }
                    PageLayoutInfo slider = ctrl.pageLayout;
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
                if (event1.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                    return false;
                }
                PDFViewCtrl ctrl = PDFViewCtrl.this;
                ctrl.touchScrolling = false;
                boolean handled = true;
                ctrl.isFlinging = true;
                if (ctrl.mDocRenderer.getState() != 1) {
                    ctrl.pageLayout.flingStartX = ctrl.getScrollX();
                    ctrl.pageLayout.flingStartY = ctrl.getScrollY();
                    PageLayoutInfo slider = ctrl.pageLayout;
                    // A running page slide gets the fling. Otherwise the listener may consume it
                    // as an up event, and a free fling runs only when sliding is off, the mode is
                    // continuous, or no slide is in progress.
                    if (slider.sliding && ctrl.pdfDoc != null) {
                        handled = slider.fling(velocityX, velocityY);
                    } else {
                        GestureListener listener = ctrl.eventListener;
                        if ((listener == null || !listener.onUp(event1, GestureType.FLING)) && ctrl.pdfDoc != null
                                && (!ctrl.pageSlidingEnabled || ctrl.isContinuousLayout(ctrl.pagePresentationMode) || !ctrl.isPageSliding())) {
                            int maxX = ctrl.tilingWidth - ctrl.canvasWidth;
                            int maxY = ctrl.tilingHeight - ctrl.canvasHeight2;
                            // The horizontal velocity is kept only when it is at least 1.5 times
                            // the vertical one, and both are damped to 75%. For vx=1000 and
                            // vy=800, 1000 < 1200, so the fling is vertical only with flingY=600.
                            float flingX = (float) ((Math.abs(velocityX) < Math.abs(velocityY) * 1.5 ? 0.0F : velocityX) * 0.75);
                            float flingY = (float) (velocityY * 0.75);
                            int scrollX = ctrl.getScrollX();
                            int scrollY = ctrl.getScrollY();
                            if (PDFViewCtrl.isVerticalLayout(ctrl.pagePresentationMode)) {
                                if (ctrl.isCanvasCacheEnabled) {
                                    ctrl.verticalOffset = ctrl.getPageScrollOffset(ctrl.getCurCanvasId());
                                }
                                if (scrollY >= ctrl.verticalOffset && ctrl.isPageEdgeReached()) {
                                    scrollY -= ctrl.verticalOffset;
                                }
                            } else {
                                if (ctrl.isCanvasCacheEnabled) {
                                    ctrl.horizontalOffset = ctrl.getPageScrollOffset(ctrl.getCurCanvasId());
                                }
                                if (scrollX >= ctrl.horizontalOffset && ctrl.isPageEdgeReached()) {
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
                if (event1.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                    return false;
                }
                InputDevice device;
                if (event != null) {
                    device = InputDevice.getDevice(event.getDeviceId());
                } else {
                    device = null;
                }
                // not a mouse
                if (device == null || (device.getSources() & InputDevice.SOURCE_MOUSE) != InputDevice.SOURCE_MOUSE) {
                    // Only non-mouse input sets touchScrolling. A missing first event or device
                    // counts as touch.
                    PDFViewCtrl.this.touchScrolling = true;
                }
                PDFViewCtrl ctrl = PDFViewCtrl.this;
                // While the zoom animator reports state 1, or after a pinch snapped the slide to a
                // page, moves are consumed without scrolling.
                if (ctrl.mDocRenderer.getState() != 1 && !ctrl.pageLayout.snappedToPage) {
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
                        if (!ctrl.pageLayout.sliding && ctrl.isLockedToAxis()) {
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
                        if (ctrl.pageSlidingEnabled && !ctrl.isContinuousLayout(ctrl.pagePresentationMode)) {
                            PageLayoutInfo current = ctrl.pageLayout;
                            if (!current.sliding) {
                                // When a slide is not yet running, the slider offset is taken from
                                // the current scroll. X stays 0 unless absolute scrolling or
                                // canvas offsets are in use. Scroll listeners are told of the new
                                // offset.
                                current.offsetX = !current.useAbsoluteScroll && !ctrl.isCanvasCacheEnabled ? 0 : ctrl.getScrollX();
                                ctrl.pageLayout.offsetY = ctrl.getScrollY();
                                ArrayList<ScrollListener> listeners = ctrl.scrollListeners;
                                if (listeners != null) {
                                    for (ScrollListener scrollListener : listeners) {
                                        PageLayoutInfo state = ctrl.pageLayout;
                                        scrollListener.onScrollOffsetChanged(state.offsetX, state.offsetY);
                                    }
                                }
                            }
                            PageLayoutInfo slider = ctrl.pageLayout;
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
                                    if (owner.isCanvasCacheEnabled) {
                                        owner.updateScrollRanges();
                                        if (PDFViewCtrl.isVerticalLayout(slider.ctrl.pagePresentationMode)) {
                                            PDFViewCtrl target = slider.ctrl;
                                            target.verticalOffset = target.getPageScrollOffset(target.getCurCanvasId());
                                            target.pageVerticalOffset = target.verticalOffset;
                                        } else {
                                            PDFViewCtrl target = slider.ctrl;
                                            target.horizontalOffset = target.getPageScrollOffset(target.getCurCanvasId());
                                            target.pageHorizontalOffset = target.horizontalOffset;
                                        }
                                    }
                                    boolean absoluteX = slider.useAbsoluteScroll;
                                    int relativeScrollX;
                                    // Relative positions are measured from the current page's
                                    // offset, except with absolute scrolling and no canvas
                                    // offsets, where the raw scroll is used.
                                    if (absoluteX && !slider.ctrl.isCanvasCacheEnabled) {
                                        relativeScrollX = scrollX;
                                    } else {
                                        relativeScrollX = scrollX - slider.ctrl.pageHorizontalOffset;
                                    }
                                    PDFViewCtrl horizontalOwner;
                                    int startScrollX;
                                    // The start position is the plain scroll, or the page offset
                                    // plus the distance slid so far.
                                    if (!absoluteX && !(horizontalOwner = slider.ctrl).isCanvasCacheEnabled) {
                                        startScrollX = horizontalOwner.getScrollX();
                                    } else {
                                        startScrollX = slider.ctrl.pageHorizontalOffset + Math.abs(slider.accumulatedOffset);
                                    }
                                    boolean absoluteY = slider.useAbsoluteScroll;
                                    int relativeScrollY;
                                    if (absoluteY && !slider.ctrl.isCanvasCacheEnabled) {
                                        relativeScrollY = scrollY;
                                    } else {
                                        relativeScrollY = scrollY - slider.ctrl.pageVerticalOffset;
                                    }
                                    PDFViewCtrl verticalOwner;
                                    int startScrollY;
                                    if (!absoluteY && !(verticalOwner = slider.ctrl).isCanvasCacheEnabled) {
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
                                                        if (!target.isCanvasCacheEnabled && !slider.snapped) {
                                                            slider.snapped = true;
                                                            PDFViewCtrl.superScrollTo(target, startScrollX, 0);
                                                        }
                                                    }
                                                    slider.sliding = true;
                                                }
                                            } else if (totalX <= -3.0F) {
                                                PDFViewCtrl edgeOwner = slider.ctrl;
                                                if (relativeScrollX + edgeOwner.canvasWidth >= edgeOwner.getViewCanvasWidth() - 1.0F) {
                                                    if (scrollX != startScrollX) {
                                                        target = slider.ctrl;
                                                        if (!target.isCanvasCacheEnabled && !slider.snapped) {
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
                                                        if (!target.isCanvasCacheEnabled && !slider.snapped) {
                                                            slider.snapped = true;
                                                            PDFViewCtrl.superScrollTo(target, 0, startScrollY);
                                                        }
                                                    }
                                                    slider.sliding = true;
                                                }
                                            } else if (totalY <= -3.0F) {
                                                PDFViewCtrl edgeOwner = slider.ctrl;
                                                if (relativeScrollY + edgeOwner.canvasHeight2 >= edgeOwner.getViewCanvasHeight() - 1.0F) {
                                                    if (scrollY != startScrollY) {
                                                        target = slider.ctrl;
                                                        if (!target.isCanvasCacheEnabled && !slider.snapped) {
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
                                        slider.cachePageInfo(slider.anchorPage);
                                        if (slider.canGoPrev(slider.currentPage, slider.anchorPage)) {
                                            slider.cachePageInfo(slider.getPreviousPage(slider.anchorPage));
                                        }
                                        if (slider.canGoNext(slider.currentPage, slider.anchorPage)) {
                                            slider.cachePageInfo(slider.getNextPage(slider.anchorPage));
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
                                                            edgeListener.onPullEdgeEffects(-1, Math.abs(stepY) / slider.ctrl.canvasHeight2);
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
                                                if (target.isCanvasCacheEnabled) {
                                                    // With canvas offsets, the room left is measured
                                                    // from the current scroll against the range less
                                                    // view height and overscroll. Otherwise it is
                                                    // measured from the start position.
                                                    limit = target.verticalRange - target.canvasHeight2 - (int) target.pageLayout.overscroll;
                                                    consumed = target.getScrollY();
                                                } else {
                                                    limit = (slider.useAbsoluteScroll ? target.fullVerticalRange : target.verticalRange) - startScrollY;
                                                    consumed = target.canvasHeight2;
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
                                                            edgeListener.onPullEdgeEffects(1, Math.abs(stepY) / slider.ctrl.canvasHeight2);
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
                                            if (!slider.leftStartPage && Math.abs(slider.ctrl.getPageScrollOffset(slider.startPage) - slider.ctrl.getScrollY()) > slider.ctrl.canvasHeight2) {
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
                                                    if (!edgeOwner.isRightToLeft) {
                                                        int page = slider.currentPage;
                                                        atEdge = page == 1 || page == 2;
                                                    } else {
                                                        atEdge = slider.currentPage == slider.pageCount;
                                                    }
                                                    if (atEdge) {
                                                        GestureListener edgeListener = edgeOwner.eventListener;
                                                        if (edgeListener != null) {
                                                            edgeListener.onPullEdgeEffects(-1, Math.abs(stepX) / slider.ctrl.canvasWidth);
                                                            PDFViewCtrl indicatorOwner = slider.ctrl;
                                                            if (indicatorOwner.isRightToLeft) {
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
                                                if (rangeOwner.isCanvasCacheEnabled) {
                                                    // This mirrors the vertical limit. The room left is
                                                    // never more than the step itself.
                                                    remaining = rangeOwner.horizontalRange - rangeOwner.canvasWidth - (int) rangeOwner.pageLayout.overscroll - rangeOwner.getScrollX();
                                                } else {
                                                    remaining = (slider.useAbsoluteScroll ? rangeOwner.fullHorizontalRange : rangeOwner.horizontalRange) - startScrollX - rangeOwner.canvasWidth;
                                                }
                                                if (remaining > 0) {
                                                    dx = Math.min(remaining, (int) stepX);
                                                    slider.accumulatedOffset += dx;
                                                } else {
                                                    PDFViewCtrl edgeOwner = slider.ctrl;
                                                    boolean atEdge;
                                                    if (!edgeOwner.isRightToLeft) {
                                                        atEdge = slider.currentPage == slider.pageCount;
                                                    } else {
                                                        int page = slider.currentPage;
                                                        atEdge = page == 1 || page == 2;
                                                    }
                                                    if (atEdge) {
                                                        GestureListener edgeListener = edgeOwner.eventListener;
                                                        if (edgeListener != null) {
                                                            edgeListener.onPullEdgeEffects(1, Math.abs(stepX) / slider.ctrl.canvasWidth);
                                                            PDFViewCtrl indicatorOwner = slider.ctrl;
                                                            if (!indicatorOwner.isRightToLeft) {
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
                                            if (!slider.leftStartPage && Math.abs(slider.ctrl.getPageScrollOffset(slider.startPage) - slider.ctrl.getScrollX()) > slider.ctrl.canvasWidth) {
                                                slider.leftStartPage = true;
                                            }
                                        }
                                        // BEGIN is posted once per slide. Pending messages are
                                        // removed first so only one is queued.
                                        if (!slider.slideStarted) {
                                            PDFViewCtrl target = slider.ctrl;
                                            target.scrollState = PageLayout.BEGIN;
                                            target.pageChangeHandler.removeMessages(0);
                                            slider.ctrl.pageChangeHandler.sendEmptyMessage(0);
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
                        if (ctrl.pageLayout.sliding) {
                            GestureListener annotListener = ctrl.eventListener;
                            if (annotListener != null && annotListener.isCreatingAnnotation() && event1.getPointerCount() == 2) {
                                return true;
                            }
                        }
                        ctrl.pageLayout.sliding = false;
                        float x = event1.getX();
                        float y = event1.getY();
                        // Scroll by the gap between where the anchor is drawn and where the finger
                        // is, so the grabbed page point follows the finger exactly.
                        double[] anchorOnScreen = ctrl.convPagePtToScreenPt(ctrl.anchorX, ctrl.anchorY, ctrl.anchorPage);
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
                if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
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
                if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                    return false;
                }
                PDFViewCtrl ctrl = PDFViewCtrl.this;
                if (ctrl.pageLayout.sliding) {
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
                if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                    return true;
                }
                PDFViewCtrl ctrl = PDFViewCtrl.this;
                if (ctrl.pageLayout.sliding) {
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
                if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                    return;
                }
                PDFViewCtrl.this.onLongPressEvent(event);
            }
        }, null, true);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            // Zoom needs zoomEnabled, and is skipped while the zoom animator reports state 1.
            @Override
            public final boolean onScale(ScaleGestureDetector detector) {
                PDFViewCtrl ctrl = PDFViewCtrl.this;
                ctrl.scaleEnded = false;
                if (ctrl.zoomEnabled && ctrl.mDocRenderer.getState() != 1) {
                    boolean blocked;
                    // While a page slide is in progress, a pinch may start only if the slide has
                    // moved less than snapThreshold and the slider is unlocked. The page under the
                    // focus is snapped to first, and snappedToPage stops the check repeating for
                    // the rest of the gesture.
                    if (!ctrl.pageLayout.snappedToPage && ctrl.pageSlidingEnabled && !ctrl.isContinuousLayout(ctrl.pagePresentationMode)) {
                        PageLayoutInfo slider = ctrl.pageLayout;
                        if (slider.sliding && ctrl.pdfDoc != null) {
                            float offset = Math.abs(slider.accumulatedOffset);
                            PageLayoutInfo current = ctrl.pageLayout;
                            // Past the threshold, or while locked, the scale event is consumed
                            // without zooming.
                            if (!(offset < current.snapThreshold) || current.locked) {
                                blocked = true;
                            } else {
                                // The page under the focus is snapped to before zooming, so the
                                // zoom applies to a settled page.
                                ctrl.slideToPage(ctrl.getPageAtScreenPoint(detector.getFocusX(), detector.getFocusY()));
                                ctrl.pageLayout.snappedToPage = true;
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
                                ctrl.scrollBy((int) (axis != 3 ? 0.0F : dx), (int) (axis == 2 ? dy : 0.0F));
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
                ctrl.pinchInProgress = true;
                ctrl.scaleBegan = true;
                ctrl.scaleHandledByListener = false;
                ctrl.isScaling = true;
                ctrl.resetAnchor = false;
                if (ctrl.zoomEnabled) {
                    boolean blocked;
                    if (ctrl.pageSlidingEnabled && !ctrl.isContinuousLayout(ctrl.pagePresentationMode) && ctrl.pageLayout.sliding && ctrl.pdfDoc != null) {
                        GestureListener listener;
                        // With blockScaleWhileAnnotating set, a pinch that starts mid-slide while
                        // an annotation is being created is refused outright.
                        if (!ctrl.blockScaleWhileAnnotating || (listener = ctrl.eventListener) == null || !listener.isCreatingAnnotation()) {
                            float offset = Math.abs(ctrl.pageLayout.accumulatedOffset);
                            PageLayoutInfo slider = ctrl.pageLayout;
                            if (offset < slider.snapThreshold && !slider.locked) {
                                ctrl.slideToPage(ctrl.getPageAtScreenPoint(detector.getFocusX(), detector.getFocusY()));
                                ctrl.pageLayout.snappedToPage = true;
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
                            if (!ctrl.isContinuousLayout(ctrl.pagePresentationMode)) {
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
                            ctrl.prepareScaleAt(detector.getFocusX(), detector.getFocusY());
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
                        if (!ctrl.pageLayout.snappedToPage && ctrl.pageSlidingEnabled && !ctrl.isContinuousLayout(ctrl.pagePresentationMode)) {
                            PageLayoutInfo slider = ctrl.pageLayout;
                            if (slider.sliding && ctrl.pdfDoc != null) {
                                float offset = Math.abs(slider.accumulatedOffset);
                                PageLayoutInfo current = ctrl.pageLayout;
                                if (offset < current.snapThreshold && !current.locked) {
                                    ctrl.slideToPage(ctrl.getPageAtScreenPoint(detector.getFocusX(), detector.getFocusY()));
                                    ctrl.pageLayout.snappedToPage = true;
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
                            ctrl.pageLayout.snappedToPage = false;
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
        renderHandler = new ProgressiveRenderHandler(this);
        callbackHandler = new CallbackHandler(this);
        pageChangeHandler = new PageChangeHandler(this);
        downloadEventHandler = new DownloadEventHandler(this);
        zoomHandler = new UpdateHandler(this);
        singleTapHandler = new SingleTapHandler(this);
        stringMessageHandler = new StringMessageHandler(this);
        customEventHandler = new CustomEventHandler(this);
        updateHandler = new UpdateHandler(this);
        animationHandler = new AnimationHandler(this);
        renderingFinishedHandler = new RenderingFinishedHandler(this);
        mLayoutHandler = new DeferredHandler(this);
        findTextHandler = new FindTextHandler(this);
        mDocumentHandler = new DocumentHandler(this);
        longPressHandler = new DeferredLayoutHandler(this);
        pageRenderHandler = new PageRenderHandler(this);
        actionCompletedHandler = new ActionCompletedHandler(this);
        renderStateHandler = new RenderStateHandler(this);
        thumbHandler = new ThumbAsyncHandler(this);
        drawLock = new ReentrantLock();
        layoutLock = new ReentrantLock();
        snapshotLock = new ReentrantLock();
        renderLock2 = new ReentrantLock();
        zoomingInAddingAnnotationEnabled = false;
        scrollSyncEnabled = true;
        isZooming = false;
        pinchInProgress = false;
        isTiling = false;
        isFlinging = false;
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
        scrollState = PageLayout.END;
        documentLoadListeners = null;
        layoutChangeListener = null;
        documentChangeListener = null;
        readOnly = false;
        renderingListener = null;
        // With ZoomLimitMode NONE, the zoom range is 0 to 500000.
        minZoom = 0.0;
        maxZoom = 500000.0;
        viewMode = ZoomMode.NONE;
        this.fitZoom = 1.0;
        fitWidthZoom = 1.0;
        fitHeightZoom = 1.0;
        this.fitPageZoom = 1.0;
        currentViewMode = ZoomMode2.FIT_PAGE;
        pageRefViewMode = ZoomMode2.NOT_DEFINED;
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
            debugTextPaint.setColor(Color.BLACK);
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
        thumbManager = new ThumbnailManager();
        docState = new DownloadManager(this);
        mPageIndices = new ArrayList<>();
        mPendingObjects = new HashSet<>();
        pendingRequests = new HashSet<>();
        conversionListeners = new CopyOnWriteArrayList<>();
        mPageRects = new SparseArray<>();
        pageBounds = new SparseArray<>();
        canvasPageRects = new SparseArray<>();
        savedScrollYByCanvas = new SparseIntArray();
        savedScrollXByPage = new SparseIntArray();
        savedScrollYByPage = new SparseIntArray();
        mPageOffsetCache = new SparseIntArray();
        mPageSizeCache = new SparseIntArray();
        pageIndexMap = new SparseIntArray();
        savedScrollXByCanvas = new SparseIntArray();
        mViewRect = new RectF();
        mDrawRect = new RectF();
        thumbMargins = new RectF();
        backBufferSrcRect = new RectF();
        mViewClip = new android.graphics.Rect();
        mTempRect = new android.graphics.Rect();
        mClipRect = new android.graphics.Rect();
        mPageRectInt = new android.graphics.Rect();
        mTileRect = new android.graphics.Rect();
        mClipBounds = new android.graphics.Rect();
        mVisibleRect = new android.graphics.Rect();
        mBoundsRect = new android.graphics.Rect();
        clipBounds = new android.graphics.Rect();
        lastTouchPoint = new PointF();
        lastTouchPoint2 = new PointF();
        downTouchPoint = new PointF();
        callPoint = new PointF();
        n1 = new PointF();
        viewMatrix = new Matrix();
        drawMatrix = new Matrix();
        zoomScroller = new OverScroller(context);
        flingScroller = new OverScroller(context);
        overScroller = new OverScroller(context);
        mPageFillPaint = new Paint(pagePaint);
        fullResPaint = new Paint();
        annotPaint = new Paint();
        annotPaint2 = new Paint();
        gridPaint = new Paint();
        highlightPaint = new Paint();
        highlightPaint2 = new Paint();
        backgroundPaint2 = new Paint(backgroundPaint);
        borderPaint = new Paint();
        borderPaint2 = new Paint();
        borderPaintTwo = new Paint();
        l0 = new Paint();
        m0 = new Paint();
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
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        // A ViewGroup skips its own drawing by default. This turns it back on.
        setWillNotDraw(false);
        pageSlidingEnabled = true;
        pageTurnAnimationEnabled = true;
        int longAnimTime = pageSlideDuration = context.getResources().getInteger(android.R.integer.config_longAnimTime);
        pageSlideMaxDuration = 1000;
        // A slide lasts from the platform's long animation time up to 1000 ms.
        pageLayout = new PageLayoutInfo(longAnimTime, 1000);
        int shortTime = shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        mDocRenderer = new DocRenderer(shortTime);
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
            // The reference mode is set from currentViewMode (FIT_PAGE), not from the NOT_DEFINED
            // field.
            setPageViewMode(currentViewMode);
            setPageRefViewMode(currentViewMode);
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
        if (debugTrace) {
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
    public int scaleFocusPage;
    public float snapshotZoom;
    public float snapshotFocusX;
    public float snapshotFocusY;
    public float minZoomLimit;
    public float maxZoomLimit;
    public int longPressDelay;
    public final Lock snapshotLock;
    public PointF downTouchPoint;
    public int prevScrollX;
    public int prevScrollY;
    public int lastCanvasOffset;
    public boolean findTextValid;
    public boolean isPagedCanvas;
    // Horizontal scroll position remembered per page in vertical layouts.
    public SparseIntArray savedScrollXByPage;
    // Vertical scroll position remembered per page in horizontal layouts.
    public SparseIntArray savedScrollYByPage;
    public boolean isAnnotDirty;
    public boolean shouldClear;
    public final DownloadEventHandler downloadEventHandler;
    public boolean hasDrawWidgetAnnots;
    public int selectedPage;
    public int pendingPage;
    public boolean cornerBackgroundEnabled;
    public boolean needsRelayout;
    public int snapshotCanvasId;
    public double lastRefZoom;
    public OverScroller flingScroller;
    public PageLayoutInfo pageLayout;
    public boolean isRightToLeft;

    /**
     * Publishes scroll position movements to registered callbacks.
     */
    public interface ScrollListener extends ScrollOffsetListener {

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

    /**
     * Compared by identity only; the int argument is not stored. ONGOING and SILENT are distinct
     * states even though both are given 0.
     */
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
            mPendingObjects.add(annot.a);
            invalidate();
            return;
        }
        HideAnnotation(nativeCtrl, annot.a);
    }

    /**
     * Checks whether the given page is the current page.
     *
     * @param pageNum The page number.
     * @return {@code true} if the page is the current page.
     */
    public boolean isCurrentPage(int pageNum) {
        return pageLayout.currentCanvasId == getNextPageIndex(pageNum);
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
        if (!isLayoutPending && backBuffer != null && backBufferRects.size() > 0) {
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
                if (buffer == null || buffer.getWidth() != canvasWidth || backBuffer.getHeight() != canvasHeight2) {
                    BitmapPool pool = BitmapPool.Holder.INSTANCE;
                    pool.put(backBuffer);
                    Bitmap bitmap = pool.getReusableBitmap(canvasWidth, canvasHeight2, Bitmap.Config.ARGB_8888);
                    backBuffer = bitmap == null ? Bitmap.createBitmap(canvasWidth, canvasHeight2, Bitmap.Config.ARGB_8888) : bitmap;
                }
                boolean taken = takeSnapshot(backBuffer);
                // isLayoutPending is cleared only after a snapshot succeeds. A failure leaves it
                // set, so the next call tries again, and a render is requested.
                if (taken) {
                    isLayoutPending = false;
                    snapshotCanvasId = getCurCanvasId();
                    if (backBufferRects.size() == 0) {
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
        layout.scrollPage = page;
        layout.targetPage = -1;

        // Stop any existing scrolls and animations
        OverScroller activeScroller = layout.ctrl.getActiveScroller();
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
        ArrayList<ScrollListener> listeners = layout.ctrl.scrollListeners;
        if (listeners != null) {
            for (ScrollListener l : listeners) {
                l.onScrollOffsetChanged(layout.lastScrollX, layout.lastScrollY);
            }
        }

        layout.slideOffset = 0;
        PDFViewCtrl ctrl = layout.ctrl;
        ctrl.scrollState = PageLayout.END;

        // Send out a page turn to update drawing.
        ctrl.pageChangeHandler.removeMessages(0);
        layout.ctrl.pageChangeHandler.sendEmptyMessage(0);

        layout.layoutDirty = false;
        layout.ctrl.pageRectCache.clear();
        layout.ctrl.docState.processQueue();
        layout.ctrl.invalidate();

        if (isCanvasCacheEnabled) {
            int targetX;
            if (isVerticalLayout(presentationMode)) {
                int maxY = tilingHeight - canvasHeight2;
                // Clamped to 0 because a page narrower than the view has no horizontal scroll
                // room.
                int maxX = Math.max(0, getPageRectWidth(getPageRectsForPage(pageLayout.currentPage)) - canvasWidth);
                PageLayoutInfo info = pageLayout;
                int previous = info.previousPage;
                int current = info.currentPage;
                // Paging backward lands at the far corner (maxX, maxY) and paging forward lands at
                // the origin, so the reader keeps reading in the same direction. For example,
                // tilingHeight 3000 and canvasHeight2 1000 give maxY 2000.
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
                        int canvasId = getNextPageIndex(previous);
                        PageLayoutInfo latest = pageLayout;
                        scrollTo(latest.lastCanvasId >= canvasId ? maxX : 0,
                                latest.anchorY - getPageScrollOffset(latest.previousPage));
                        return;
                    }
                    targetY = info.anchorY - getPageScrollOffset(previous);
                }
            } else {
                int maxX = tilingWidth - canvasWidth;
                int maxY = Math.max(0, getPageRectHeight(getPageRectsForPage(pageLayout.currentPage)) - canvasHeight2);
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
                int canvasId = getNextPageIndex(previous);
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
        ZoomMode2 mode = currentViewMode;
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
            long nativeAnnot = ExternalAnnotManager.JumpToAnnotWithID(manager.a, id);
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
            return pageLayout.sliding || isCanvasCacheEnabled || canvasHeight2 == tilingHeight;
        }
        return pageLayout.sliding || isCanvasCacheEnabled || canvasWidth == tilingWidth;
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
        return canvasWidth == tilingWidth && canvasHeight2 == tilingHeight || pageLayout.sliding;
    }

    public void onLongPressEvent(MotionEvent e) {
        // Long presses are dropped while sliding or scaling, while progressive rendering is on,
        // and when touch is disabled.
        if (!pageLayout.sliding && touchEnabled && !isScaling && !progressiveRendering) {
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
            didPageTurn = layout.fling(0.0F, 0.0F);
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
        int canvasId = getNextPageIndex(pageNum);

        double[] canvasPt = ConvPagePtToScreenPt(nativeCtrl, pageX, pageY, pageNum);
        if (!isContinuousLayout(presentationMode)) {
            boolean snapToEdge = false;
            if (isVerticalLayout(presentationMode)) {
                // When the page fits the view along the paging axis, or a slide is running, that
                // axis uses the page's own scroll offset instead of the live scroll. This keeps
                // the point on its page during a slide.
                if (canvasHeight2 == tilingHeight || pageLayout.sliding) {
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
                convertOpts = conversionOptions.settings.handle;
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
                optionsImpl = options.options.handle;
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
                if (this.isCanvasCacheEnabled) {
                    this.cachedVerticalOffset = this.getPageScrollOffset(this.getCurCanvasId());
                }
                ssY -= (float) this.cachedVerticalOffset;
            } else {
                if (this.isCanvasCacheEnabled) {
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
        float bottom = ScaleMath.scaleOffset(this.canvasHeight2, this.scaleFocusY, scale, focusY);
        float offsetCorrectedY;
        // Only continuous layouts past page 1 are corrected. This takes up the drift between the
        // canvas focus saved at gesture start and where that page point now maps.
        if (this.scaleStartPage > 1 && isContinuousLayout(this.presentationMode)) {
            double[] initOffset = this.convPagePtToCanvasPt(this.scaleFocusPageX, this.scaleFocusPageY, this.scaleFocusPage);
            offsetCorrectedX = (this.scaleFocusCanvasX - (float) initOffset[0]) * zoom;
            offsetCorrectedY = (this.scaleFocusCanvasY - (float) initOffset[1]) * zoom;
        } else {
            offsetCorrectedY = 0.0F;
        }

        // viewRect uses the raw scroll position, without the page offset corrections applied
        // above.
        this.viewRect.set(getScrollX(), getScrollY(), getScrollX() + this.canvasWidth, getScrollY() + this.canvasHeight2);
        this.visibleRect.set(left - offsetCorrectedX, top - offsetCorrectedY, right - offsetCorrectedX, bottom - offsetCorrectedY);
    }
    public int rendererBackgroundColor;
    public int rotation;
    public float flingDistance;
    public Bitmap snapshotBitmap;
    public float mFlingDownY;
    // Guards the snapshot bitmap.
    public final Lock renderLock2;
    public Set<Long> pendingRequests;
    public int canvasHeight2;
    public SparseIntArray pageIndexMap;
    public boolean rotateCalled;
    public boolean purgingMemory;

    /**
     * Handles find text progress messages.
     */
    public static final class FindTextHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep a discarded view alive. Messages
         * that arrive after collection do nothing.
         */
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

    public static final class Direction {
        public static final int[] values = {1, 2, 3, 4};

        protected Direction() {
        }
    }

    public void purgeMemory() {
        // The finally block restores purgingMemory and the scheduler even if cancelRendering or
        // PurgeMemory throws.
        purgingMemory = true;
        TaskScheduler scheduler = TaskScheduler.Holder.INSTANCE;
        scheduler.enabled = false;
        scheduler.cancelAll();
        BitmapPool.Holder.INSTANCE.clear();
        try {
            cancelRendering();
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
        BitmapPool.Holder.INSTANCE.clear();
        scheduler.enabled = true;

        if (eventListener != null) {
            eventListener.onDestroy();
        }

        // docLock is held from here until the finally block, through the dialog dismissal and all
        // native teardown.
        docLock.lock();
        try {
            AlertDialog dialog = passwordDialog;
            if (dialog != null && dialog.isShowing()) {
                passwordDialog.dismiss();
            }
        } catch (Exception e) {
            // ignored
        }
        try {
            cancelRendering();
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
            cancelRendering();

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

            removeAllHandlerMessages();
            // nativeRenderer is passed as the render-data handle here and is zeroed only after a
            // successful destroy.
            long renderData = nativeRenderer;
            if (renderData != 0L) {
                try {
                    DestroyRenderData(renderData, 0L, 0L, 0L, 0L, 0L, nativeJsCallback);
                    nativeRenderer = 0L;
                } catch (Exception e) {
                    // ignored
                }
            }

            AnnotTile renderer = this.renderer;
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
            if (pageLayout.targetPage != -1) {
                scrollToPage(pageLayout.scrollPage);
            }

            // Without scrollSyncEnabled, the position moves by relative deltas. With it, the view is
            // placed absolutely, and the current page's scroll offset is added along the layout
            // axis when a page edge is reached.
            if (!scrollSyncEnabled) {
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
            if (isFlinging && scrollFinished) {
                isFlinging = false;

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
            pageLayout.currentPage = getCanvasIdAt(canvasWidth / 2 + horizontalScroller.getCurrX());
        } else if (activeScroller == zoomScroller) {
            pageLayout.currentPage = getCanvasIdAt(canvasHeight2 / 2 + zoomScroller.getCurrY());
        }

        if (isVerticalLayout(presentationMode)) {
            // When the content is larger than the canvas on the layout axis, the page is moved to
            // the max or min candidate depending on the reverse flag.
            if (tilingHeight > canvasHeight2) {
                if (!pageLayout.reverseVertical) {
                    pageLayout.currentPage = pageLayout.getLastPageOnCanvas(pageLayout.currentPage);
                } else {
                    pageLayout.currentPage = pageLayout.getFirstPageOnCanvas(pageLayout.currentPage);
                }
            }
        } else if (tilingWidth > canvasWidth) {
            if (!pageLayout.reverseHorizontal) {
                pageLayout.currentPage = pageLayout.getLastPageOnCanvas(pageLayout.currentPage);
            } else {
                pageLayout.currentPage = pageLayout.getFirstPageOnCanvas(pageLayout.currentPage);
            }
        }
        // Clamped to 1..pageCount, and becomes 1 when the document has zero pages.
        pageLayout.currentPage = Math.max(1, Math.min(pageLayout.currentPage, getPageCount()));
        // The native current page is set only when an update is needed and the layout is ready,
        // and then only if no scroll is pending or the page changed.
        if (pageLayout.needsPageUpdate
                && (!pageLayout.isScrollPending || pageLayout.currentPage != pageLayout.lastPage)
                && pageLayout.ready) {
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

                // The flag makes sure docUnlockRead runs only if docLockRead returned without
                // throwing.
                boolean locked = false;
                try {
                    docLockRead();
                    locked = true;
                    // Cropping applies only when the page box value is not 1 and both rects are
                    // present. Otherwise the margins are zeroed.
                    if (GetPageBox(nativeCtrl) != 1 && pageCropRect != null && clipRect != null) {
                        // If any check fails, displayMargin is not written here and keeps the
                        // caller's values, and the full bitmap is used.
                        if (pageCropRect.getWidth() > 0.0 && pageCropRect.getHeight() > 0.0 && clipRect.getWidth() > 0.0) {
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
                            switch (pdfDoc.f(page).getRotation()) {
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
     * Same as {@link #setPageViewMode(ZoomMode2)}, but animates the transition.
     *
     * @param zoomMode fitting mode
     * @param pivotX x coordinate of the pivot point
     * @param pivotY y coordinate of the pivot point
     * @param animate animate the transition if true, otherwise this call is same as
     *                {@link #setPageViewMode(ZoomMode2)}
     */
    public void setPageViewModeAnimated(ZoomMode2 zoomMode, int pivotX, int pivotY, boolean animate) {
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
                RectF rect = zoomEndPageRects.valueAt(i);
                if (verticalMode) {
                    rect.top += (float) getScrollY();
                    rect.bottom += (float) getScrollY();
                } else {
                    rect.left += (float) getScrollX();
                    rect.right += (float) getScrollX();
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
    public float M0;
    public int T0;
    public float W0;
    public int i2;
    public float o1;
    public boolean q1;
    public boolean r1;
    public boolean w;
    public int D0;
    public boolean S;
    public boolean U;
    public boolean t1;
    public Paint l0;
    // Native view handle
    public long nativeCtrl;

    /**
     * Returns the current page number.
     * @return The current page number.
     */
    public int getCurrentPage() {
        PDFDoc doc = pdfDoc;
        if (doc != null) {
            if (pageSlidingEnabled) {
                PageLayoutInfo layout = pageLayout;
                if (layout.sliding) {
                    return layout.scrollPage;
                }
            }
            if (!scroller.isFinished() && scrollSyncEnabled) {
                if (!isContinuousLayout(presentationMode)) {
                    PagePresentationMode mode = presentationMode;
                    if (mode != PagePresentationMode.FACING && mode != PagePresentationMode.FACING_CONT && mode != PagePresentationMode.FACING_COVER
                            && mode != PagePresentationMode.FACING_COVER_CONT && mode != PagePresentationMode.FACING_VERT
                            && mode != PagePresentationMode.FACING_COVER_VERT) {
                        return GetCurrentPage(nativeCtrl);
                    }
                }
                int left = getScrollX();
                int top = getScrollY();
                // The result holds five doubles per page: page number, then x1, y1, x2, y2 in
                // scroll coordinates.
                double[] pageRects = getPageRects((double) left, (double) top, canvasWidth + left, canvasHeight2 + top);
                if (pageRects != null && pageRects.length != 0) {
                    int count = pageRects.length / 5;
                    int max = 0;
                    double maxArea = 0.0;
                    // pick the page with the largest visible area
                    for (int index = 0; index < count; index++) {
                        int base = index * 5;
                        double x1 = pageRects[base + 1];
                        double y1 = pageRects[base + 2];
                        double x2 = pageRects[base + 3];
                        double y2 = pageRects[base + 4];
                        // Clips each page to the viewport [left, left+canvasWidth] x [top, top+canvasHeight2].
                        // Example: viewport 1000x800 at (0,0) and page y from -200 to 600 clips to
                        // an area of 800*600 = 480000.
                        if (x1 < left) {
                            x1 = left;
                        }
                        if (y1 < top) {
                            y1 = top;
                        }
                        if (x2 > left + canvasWidth) {
                            x2 = canvasWidth + left;
                        }
                        if (y2 > top + canvasHeight2) {
                            y2 = canvasHeight2 + top;
                        }
                        double area = (y2 - y1) * (x2 - x1);
                        if (area < 0.0) {
                            area = -area;
                        }
                        if (area > maxArea) {
                            max = (int) pageRects[base];
                            maxArea = area;
                        }
                    }
                    // Clamped so a page number from the rects never exceeds the document's page
                    // count.
                    return max > getPageCount() ? getPageCount() : max;
                }
            }
            return GetCurrentPage(nativeCtrl);
        }
        // With no document the current page is reported as 0.
        return 0;
    }

    public Matrix2D getDeviceTransform() {
        long ptr = GetDeviceTransform(nativeCtrl, -1);
        return new Matrix2D(ptr);
    }

    /**
     * Gets the horizontal scroll position.
     *
     * @return The horizontal position to which the view is scrolled.
     */
    public int getHScrollPos() {
        // With maintain-zoom (isCanvasCacheEnabled) on, the native scroll position is reported
        // instead of the view scroll.
        if (isCanvasCacheEnabled) {
            return getHorizontalScroll();
        }
        return getScrollX();
    }

    /**
     * Returns the name of the next redo operation.
     *
     * @return Name of the redo operation
     */
    public String getNextRedoInfo() {
        // An attached external annotation manager takes precedence over the view's own undo
        // history.
        ExternalAnnotManager annotMgr = annotManager;
        if (annotMgr != null) {
            return ExternalAnnotManager.GetNextRedoInfo(annotMgr.a);
        }
        return GetNextRedoInfo(nativeCtrl);
    }

    /**
     * Returns the name of the next undo operation.
     *
     * @return Name of the undo operation
     */
    public String getNextUndoInfo() {
        ExternalAnnotManager annotMgr = annotManager;
        if (annotMgr != null) {
            return ExternalAnnotManager.GetNextUndoInfo(annotMgr.a);
        }
        return GetNextUndoInfo(nativeCtrl);
    }

    /**
     * Returns the OCG context used to configure visibility of OCGs.
     *
     * @return the OCG context, or null if there is none.
     */
    public com.soldebex.pdf.ocg.Context getOCGContext() {
        long ctx = GetOCGContext(nativeCtrl);
        // A zero native handle means there is no context.
        return ctx == 0L ? null : new com.soldebex.pdf.ocg.Context(ctx, this);
    }

    public int getSlidingScrollX() {
        PageLayoutInfo layout = pageLayout;
        // Zero when no sliding transition is active.
        return layout.sliding ? layout.slideDeltaX : 0;
    }

    public int getSlidingScrollY() {
        PageLayoutInfo layout = pageLayout;
        return layout.sliding ? layout.slideDeltaY : 0;
    }

    /**
     * Gets the vertical scroll position.
     *
     * @return The vertical position to which the view is scrolled.
     */
    public int getVScrollPos() {
        if (isCanvasCacheEnabled) {
            return getVerticalScroll();
        }
        return getScrollY();
    }

    public int[] getVisiblePagesInTransition() {
        if (pageLayout.sliding) {
            // While sliding, the visible set is the union of the previous, current and next
            // canvases' pages, with no duplicates and in that order.
            int scrollX = canvasWidth != tilingWidth && !isCanvasCacheEnabled ? cachedHorizontalOffset : getScrollX();
            int scrollY = canvasHeight2 != tilingHeight && !isCanvasCacheEnabled ? cachedVerticalOffset : getScrollY();
            int currentCanvasId;
            if (isVerticalLayout(presentationMode)) {
                currentCanvasId = getCanvasIdAt(scrollY);
            } else {
                currentCanvasId = getCanvasIdAt(scrollX);
            }
            int prevCanvasId = pageLayout.getPreviousPage(currentCanvasId);
            int nextCanvasId = pageLayout.getNextPage(currentCanvasId);
            ArrayList<Integer> visiblePages = new ArrayList<>();
            for (Integer pageId : getPageNumbersToShow(prevCanvasId)) {
                if (!visiblePages.contains(pageId)) {
                    visiblePages.add(pageId);
                }
            }
            for (Integer pageId : getPageNumbersToShow(currentCanvasId)) {
                if (!visiblePages.contains(pageId)) {
                    visiblePages.add(pageId);
                }
            }
            for (Integer pageId : getPageNumbersToShow(nextCanvasId)) {
                if (!visiblePages.contains(pageId)) {
                    visiblePages.add(pageId);
                }
            }
            int[] results = new int[visiblePages.size()];
            int index = 0;
            for (Integer pageId : visiblePages) {
                results[index] = pageId;
                index++;
            }
            return results;
        }
        return GetVisiblePages(nativeCtrl);
    }

    public void executeAction(ActionParameter ap) {
        // Page and zoom are captured before ExecuteAction, because the action may change both.
        int oldPageNum = getCurrentPage();
        Obj oldAction = ap.a.b();
        HashSet<Long> calledActions = new HashSet<>();
        double oldZoom = getZoom();
        ExecuteAction(nativeCtrl, ap.b);
        if (containsNavigationAction(oldAction, calledActions)) {
            // With maintain-zoom (isCanvasCacheEnabled) on, the zoom from before the action is kept.
            double newZoom = !isCanvasCacheEnabled ? getZoom() : oldZoom;
            int[] visiblePages = GetVisiblePages(nativeCtrl);
            int oldAnchorPageNum;
            if (visiblePages.length > 0) {
                oldAnchorPageNum = visiblePages[0];
            } else {
                oldAnchorPageNum = -1;
            }
            double anchorX;
            double anchorY;
            // The screen origin (0,0) is turned into a point on the first visible page. After the
            // zoom it is mapped back, and the scroll moves by the difference so that point returns
            // to the top-left. A page number of -1 means no visible page, and the anchor is
            // skipped.
            if (oldAnchorPageNum > 0) {
                double[] pagePts = convScreenPtToPagePt(0.0, 0.0, oldAnchorPageNum);
                anchorX = pagePts[0];
                anchorY = pagePts[1];
            } else {
                anchorY = 0.0;
                anchorX = 0.0;
            }
            int pageNum = getCurrentPage();
            if (pageNum != oldPageNum) {
                setCurrentPage(pageNum);
            }

            // Keep the zoom within prescribed range
            double lowerBound = this.minZoom;
            double higherBound = this.maxZoom;
            // Relative bounds scale the base limits. Example: minZoom=0.5 with currentFitZoom=2 gives
            // a lower bound of 1.0. With the canvas cache on, fitZoomX/currentZoom are used, else
            // currentFitZoom/fitZoom.
            if (this.viewMode == ZoomMode.RELATIVE) {
                if (isCanvasCacheEnabled) {
                    lowerBound = this.minZoom * this.fitZoomX;
                    higherBound = this.maxZoom * this.currentZoom;
                } else {
                    lowerBound = this.minZoom * this.currentFitZoom;
                    higherBound = this.maxZoom * this.fitZoom;
                }
            }
            if (newZoom < lowerBound) {
                newZoom = lowerBound;
            } else if (newZoom > higherBound) {
                newZoom = higherBound;
            }
            setZoom(newZoom);

            if (oldAnchorPageNum > 0) {
                double[] screenPoint = convPagePtToScreenPt(anchorX, anchorY, oldAnchorPageNum);
                double scrollDeltaX = screenPoint[0];
                double scrollDeltaY = screenPoint[1];
                scrollTo(getHorizontalScroll() + (int) scrollDeltaX, getVerticalScroll() + (int) scrollDeltaY);
            }

            // needed for relative zoom
            this.fitZoom = applyMinZoomRatio(this.currentFitZoom = getRefZoomOrCurrent());
        }
    }

    /**
     * Zooms about the given point, optionally with a smooth animation that fires
     * the OnDoubleTapZoomAnimationBegin callback.
     * @param xClient The x coordinate about which to perform zooming
     * @param yClient The y coordinate about which to perform zooming
     * @param zoom The new zoom value
     * @param autoTranslate Selects the point-based zoom routine
     * @param smoothZoom Whether to animate the zoom
     * @return true if the zoom was performed.
     */
    public boolean doubleTapZoom(int xClient, int yClient, double zoom, boolean autoTranslate, boolean smoothZoom) {
        // Without smooth zoom no animation runs and onDoubleTapZoomAnimationBegin is never fired.
        if (!smoothZoom) {
            return !autoTranslate ? setZoomAt(xClient, yClient, zoom) : zoomAtScreenPoint(xClient, yClient, zoom);
        }

        mDocRenderer.zooming = true;
        if (isCanvasCacheEnabled) {
            if (isVerticalLayout(presentationMode)) {
                cachedVerticalOffset = getPageScrollOffset(getCurCanvasId());
            } else {
                horizontalOffset = getPageScrollOffset(getCurCanvasId());
            }
        }
        updateVisibleRects(cachedVerticalOffset);
        float x = xClient;
        float y = yClient;
        saveTouchPoint(x, y);
        drawSnapshot(x, y);
        boolean wasZoomed;
        if (!autoTranslate) {
            wasZoomed = setZoomAt(xClient, yClient, zoom);
        } else {
            wasZoomed = zoomAtScreenPoint(x, y, zoom);
        }
        if (wasZoomed) {
            scrollToCurrentPage();
            refreshTileRects(cachedVerticalOffset);
            updateViewRects();
            // The end rectangles are shifted by the canvas offsets horizontalOffset and
            // cachedVerticalOffset before the animation is started.
            if (!isContinuousLayout(presentationMode)) {
                RectF visible = zoomEndRect;
                visible.left += horizontalOffset;
                visible.right += horizontalOffset;
                visible.top += cachedVerticalOffset;
                visible.bottom += cachedVerticalOffset;
                for (int index = 0; index < zoomEndPageRects.size(); index++) {
                    RectF rect = zoomEndPageRects.valueAt(index);
                    rect.left += horizontalOffset;
                    rect.right += horizontalOffset;
                    rect.top += cachedVerticalOffset;
                    rect.bottom += cachedVerticalOffset;
                }
            }
            // The callback fires only when a zoom actually happened.
            ViewEventListener listener = eventListener;
            if (listener != null) {
                listener.onDoubleTapZoomAnimationBegin();
            }
            mDocRenderer.start(zoomStartRect, zoomEndRect, zoomStartPageRects, zoomEndPageRects);
            doubleTapZoomPending = true;
        }
        return wasZoomed;
    }

    public final void drawFullResTileForCanvas(Canvas canvas, int canvasId) {
        try {
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            mClipRect.set(scrollX, scrollY, canvasWidth + scrollX, canvasHeight2 + scrollY);
            double[] pages = pageRectCache.get(canvasId);
            if (pages != null && pages.length != 0) {
                int count = pages.length;
                boolean isVert = isVerticalLayout(presentationMode);
                int horizOffset;
                if (isVert) {
                    horizOffset = 0;
                } else {
                    horizOffset = getPageScrollOffset(canvasId);
                }
                int vertScroll = getScrollY();
                int vertOffset;
                if (isVert) {
                    vertOffset = getPageScrollOffset(canvasId);
                } else {
                    vertOffset = 0;
                }
                int horizScroll = getScrollX();
                PageLayoutInfo layout = pageLayout;
                int currentCanvas = layout.currentCanvasId;
                int xOffset;
                int yOffset;
                if (isCanvasCacheEnabled) {
                    if (canvasId == currentCanvas) {
                        if (!isVert) {
                            yOffset = layout.slideDeltaY;
                            xOffset = 0;
                        } else {
                            xOffset = layout.slideDeltaX;
                            yOffset = 0;
                        }
                    } else if (canvasId >= currentCanvas) {
                        xOffset = 0;
                        yOffset = 0;
                    } else if (!isVert) {
                        yOffset = Math.max(0, getPageRectHeight(pages) - canvasHeight2);
                        xOffset = 0;
                    } else {
                        xOffset = Math.max(0, getPageRectWidth(pages) - canvasWidth);
                        yOffset = 0;
                    }
                    if (canvasId != currentCanvas) {
                        // Integer.MIN_VALUE marks "no stored offset" for this canvas, so the
                        // defaults above stay in effect.
                        int storedX = savedScrollXByPage.get(canvasId, Integer.MIN_VALUE);
                        int storedY = savedScrollYByPage.get(canvasId, Integer.MIN_VALUE);
                        if (!isVert) {
                            if (storedY != Integer.MIN_VALUE) {
                                yOffset = storedY;
                            }
                        } else if (storedX != Integer.MIN_VALUE) {
                            xOffset = storedX;
                        }
                    }
                } else if (!layout.slideForward && !layout.slideBackward && !layout.slideBounce || canvasId != currentCanvas) {
                    xOffset = 0;
                    yOffset = 0;
                } else {
                    xOffset = layout.slideDeltaX;
                    yOffset = layout.slideDeltaY;
                }

                // area of the canvas on the view
                if (isVert) {
                    canvasViewRect.set(horizScroll, vertOffset, canvasWidth + horizScroll, canvasHeight2 + vertOffset);
                } else {
                    canvasViewRect.set(horizOffset, vertScroll, canvasWidth + horizOffset, canvasHeight2 + vertScroll);
                }

                // pages holds groups of five doubles: page number, then x1, y1, x2, y2. Left and
                // top are rounded while right and bottom are truncated.
                for (int index = 0; index < count; index += 5) {
                    int pageNum = (int) pages[index];
                    int left = canvasViewRect.left;
                    int top = canvasViewRect.top;
                    mTempRect.set((int) (pages[index + 1] + 0.5) + left - xOffset,
                            (int) (pages[index + 2] + 0.5) + top - yOffset,
                            (int) pages[index + 3] + left - xOffset,
                            (int) pages[index + 4] + top - yOffset);
                    // clipBounds keeps the unclipped page rect, so after intersect mBoundsRect is the
                    // visible part relative to the page origin, the coordinate space the tiles use.
                    clipBounds.set(mTempRect);
                    if (mTempRect.intersect(mClipRect)) {
                        mBoundsRect.set(mTempRect.left - clipBounds.left, mTempRect.top - clipBounds.top, mTempRect.right - clipBounds.left, mTempRect.bottom - clipBounds.top);
                        for (Tile tile : tileManager.getItems(pageNum, 0)) {
                            mVisibleRect.set(tile.x, tile.y, tile.width + tile.x, tile.height + tile.y);
                            if (mVisibleRect.intersect(mBoundsRect)) {
                                drawPageItem(canvas, tile, 0, 0);
                            }
                        }
                        for (Tile tile : tileManager.getItems(pageNum, 1)) {
                            mVisibleRect.set(tile.x, tile.y, tile.width + tile.x, tile.height + tile.y);
                            // Layer-1 tiles whose objId is in mPendingObjects are not drawn;
                            // showAnnotation removes an id from it to bring it back.
                            if (mVisibleRect.intersect(mBoundsRect) && !mPendingObjects.contains(tile.objId)) {
                                drawPageItem(canvas, tile, 0, 0);
                            }
                        }
                    }
                }

                // fill the gap left by the sliding offset
                if (!isCanvasCacheEnabled && (xOffset > 0 || yOffset > 0)) {
                    if (isVert) {
                        gapFillRect.set(0, vertOffset - yOffset, canvasWidth, vertOffset);
                    } else {
                        gapFillRect.set(horizOffset - xOffset, 0, horizOffset, canvasHeight2);
                    }
                    canvas.drawRect(gapFillRect, backgroundPaint);
                }
            }
        } catch (Exception ex) {
            Log.e("PDFNet", "drawFullResTileForCanvas error for canvas " + canvasId + ": " + ex.toString());
        }
    }

    public final int getCanvasIdAt(int position) {
        PagePresentationMode mode = getPagePresentationMode();
        boolean isVert = isVerticalLayout(mode);
        boolean isRTL = !isVert && isRightToLeft;
        int pageCount = getPageCount();
        if (isCanvasCacheEnabled) {
            int low = 1;
            int high;
            int step;
            int first;
            int total;
            if (mode != PagePresentationMode.FACING && mode != PagePresentationMode.FACING_VERT) {
                if (mode != PagePresentationMode.FACING_COVER && mode != PagePresentationMode.FACING_COVER_VERT) {
                    step = 1;
                    first = 1;
                    total = pageCount;
                    high = pageCount;
                } else {
                    high = (pageCount + 2) / 2;
                    total = isEven(pageCount) ? pageCount + 1 : pageCount;
                    step = 2;
                    first = 1;
                }
            } else {
                high = (pageCount + 1) / 2;
                total = isEven(pageCount) ? pageCount + 1 : pageCount;
                step = 2;
                first = 2;
            }
            // binary search for the canvas whose scroll offset contains the position
            while (low != high) {
                int mid = (low + high) / 2;
                int candidate = step * mid + first;
                if (isRTL) {
                    candidate = total - candidate + 1;
                }
                if (getPageScrollOffset(candidate) <= position) {
                    low = mid + 1;
                } else {
                    high = mid;
                }
            }
            // Maps the search index back to a canvas id: facing gives 2*low (2, 4, 6...), cover
            // gives 2*low-1 (1, 3, 5...), single gives low. Example: facing with 10 pages searches
            // low in 1..5, so low=3 yields canvas 6.
            int canvasId = low * step - (2 - first) * (step - 1);
            return isRTL ? total - canvasId + 1 : canvasId;
        }

        // Adding 0.5 rounds the position before the division truncates. Example: canvasWidth=1000,
        // pageLayout.pageSpacing=20, position 2100 gives 2100.5/1020 = 2, so canvas 3 in single
        // mode, 6 in facing and 5 in cover mode; results are clamped to the valid range.
        float pos = position + 0.5F;
        int canvasId = getCurCanvasId();
        if (mode != PagePresentationMode.SINGLE && mode != PagePresentationMode.SINGLE_VERT) {
            if (mode == PagePresentationMode.FACING || mode == PagePresentationMode.FACING_VERT) {
                int last = isEven(getPageCount()) ? getPageCount() : getPageCount() + 1;
                int index = ((int) (pos / (isVert ? canvasHeight2 : canvasWidth + pageLayout.pageSpacing)) + 1) << 1;
                canvasId = Math.max(2, Math.min(index, last));
            } else if (mode == PagePresentationMode.FACING_COVER || mode == PagePresentationMode.FACING_COVER_VERT) {
                int last = isEven(getPageCount()) ? getPageCount() + 1 : getPageCount();
                int index = (((int) (pos / (isVert ? canvasHeight2 : canvasWidth + pageLayout.pageSpacing)) + 1) << 1) - 1;
                canvasId = Math.max(1, Math.min(index, last));
            }
        } else {
            int index = (int) (pos / (isVert ? canvasHeight2 : canvasWidth + pageLayout.pageSpacing)) + 1;
            canvasId = Math.max(1, Math.min(index, getPageCount()));
        }
        // Mirrors the id for right-to-left layout. isRTL is false in the vertical modes, so only
        // FACING and FACING_COVER need a page-count adjustment here.
        if (isRTL) {
            int pgCount = getPageCount();
            int ofs = 1;
            if (getPagePresentationMode() == PagePresentationMode.FACING) {
                if (!isEven(pgCount)) {
                    pgCount++;
                }
                ofs = 2;
            } else if (getPagePresentationMode() == PagePresentationMode.FACING_COVER && isEven(pgCount)) {
                pgCount++;
            }
            canvasId = pgCount - canvasId + ofs;
        }
        return canvasId;
    }

    public void showAnnotation(Annot annot) {
        if (isAnnotDirty) {
            mPendingObjects.remove(annot.a);
            invalidate();
            return;
        }
        ShowAnnotation(nativeCtrl, annot.a);
    }

    public final void setDocHelper(PDFDoc doc, boolean preserveSnapshotList) throws PDFNetException {
        cancelRendering();
        // unlock sits in finally so a failure while clearing the caches cannot leave renderLock held.
        renderLock.lock();
        try {
            tileManager.reset(2);
            thumbManager.clear();
        } finally {
            renderLock.unlock();
        }
        // With preserveSnapshotList the native view keeps its document and only the Java reference
        // changes.
        if (!preserveSnapshotList) {
            try {
                // A null doc throws NullPointerException here, which the catch below turns into a
                // PDFNetException.
                SetDoc(nativeCtrl, doc.a);
                pdfDoc = doc;
            } catch (Exception ex) {
                // The reference is cleared and the view invalidated before rethrowing, so nothing
                // keeps drawing the previous document.
                pdfDoc = null;
                invalidate();
                throw new PDFNetException("", 0L, "PDFViewCtrl.java", "setDocHelper", ex.getMessage());
            }
        } else {
            pdfDoc = doc;
        }
        // Reached with null only when preserveSnapshotList is true and doc was null.
        if (pdfDoc == null) {
            throw new PDFNetException("", 0L, "PDFViewCtrl.java", "setDocHelper", "PDFDoc is null");
        }
        resetPageSlide();
        ViewEventListener listener = eventListener;
        if (listener != null) {
            controlReadyNotified = true;
            listener.onControlReady();
        }
        // hasLayoutChanged makes the CallbackHandler call each listener's refresh() once on its next message.
        hasLayoutChanged = true;
        docChanged = true;
        isDrawing = true;
        requestLayout();
    }

    // When set, outlines the area each thumbnail is drawn into.
    public static boolean outlineThumbnails = false;

    public float N0;
    public float X0;
    public float Z0;
    public float l1;
    public float l2;
    public PointF n1;
    public int p;
    public boolean e2;
    public boolean r_2;
    public int I;
    public int J;
    public boolean N;
    public Paint m0;
    public ThumbnailManager thumbManager;

    /**
     * Switches to the given page view mode and keeps the zoom within its limits.
     */
    public final void applyPageViewMode(ZoomMode2 pageViewMode, boolean force) {
        // Nothing happens when the mode is unchanged, unless force is set.
        if (getPageViewMode() != pageViewMode || force) {
            // A running fling is stopped, and the scroll is snapped to the target position. Before
            // that, it is made local to the current canvas by removing that canvas offset along
            // the layout direction.
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
                if (scrollSyncEnabled && pdfDoc != null) {
                    int scrollX = getScrollX();
                    int scrollY = getScrollY();
                    if (isVerticalLayout(presentationMode)) {
                        if (isCanvasCacheEnabled) {
                            cachedVerticalOffset = getPageScrollOffset(getCurCanvasId());
                        }
                        if (scrollY >= cachedVerticalOffset && isPageEdgeReached()) {
                            scrollY -= cachedVerticalOffset;
                        }
                    } else {
                        if (isCanvasCacheEnabled) {
                            horizontalOffset = getPageScrollOffset(getCurCanvasId());
                        }
                        if (scrollX >= horizontalOffset && isPageEdgeReached()) {
                            scrollX -= horizontalOffset;
                        }
                    }
                    int dx = scrollX - getHorizontalScroll();
                    int dy = scrollY - getVerticalScroll();
                    if (dx != 0 || dy != 0) {
                        scrollBy(dx, dy);
                    }
                }
            }
            SetPageViewMode(nativeCtrl, pageViewMode.value);
            currentViewMode = pageViewMode;
            requestLayout();

            // Prevent over zooming
            if (pdfDoc != null && viewMode == ZoomMode.RELATIVE) {
                double oldZoom = getZoom();
                currentFitZoom = getRefZoomOrCurrent();
                fitZoom = applyMinZoomRatio(currentFitZoom);
                double min = isCanvasCacheEnabled
                        ? minZoom * fitZoomX : minZoom * currentFitZoom;
                double max = isCanvasCacheEnabled
                        ? maxZoom * currentZoom : maxZoom * fitZoom;
                if (oldZoom < min) {
                    setZoom(min);
                    return;
                } else if (oldZoom > max) {
                    setZoom(max);
                    return;
                }
            }

            updateTiling();
            scrollTo(getHorizontalScroll(), getVerticalScroll());
        }
    }

    /**
     * Returns the annotation at the given view position.
     */
    public Annot getAnnotationAt(int x, int y) {
        if (pdfDoc != null) {
            // Both distances go through dpToPx() before the lookup.
            double radius = dpToPx(15.0f);
            double tolerance = dpToPx(7.0f);

            // Any failure in the lookup gives null, the same as having no document.
            try {
                long annot = GetAnnotationAt(nativeCtrl, x, y, radius, tolerance);
                return new Annot(annot, this);
            } catch (Exception ex) {
                // Do nothing
            }
        }
        return null;
    }

    /**
     * Saves the current PDFViewCtrl state as a snapshot.
     *
     * @param filePath The path to save the file to.
     * @return The external annotation manager's result if one is set, otherwise null.
     */
    public String takeSnapshot(String filePath) {
        // When an external manager is set, its result is returned and the view's own snapshot is
        // not taken.
        if (annotManager != null) {
            return ExternalAnnotManager.TakeSnapshot(annotManager.a, filePath);
        }
        TakeSnapshot(nativeCtrl, filePath);
        return null;
    }


    /**
     * Refreshes the current view.
     */
    public void refresh() {
        Update(nativeCtrl, false);
    }

    public final boolean goToPage(int op, int pageNum, boolean instant) {
        boolean moved = false;
        try {
            if (pdfDoc == null) {
                return false;
            }
            int oldPage = getCurrentPage();
            boolean singlePageMode = !isContinuousLayout(presentationMode);
            // Only op 0 passes pageNum to the native move, but the steps after the move still use
            // pageNum for every op. An op outside -2..2 moves nothing and returns false.
            switch (op) {
                case 0:
                    moved = SetCurrentPage(nativeCtrl, pageNum);
                    break;
                case -1:
                    moved = GotoPreviousPage(nativeCtrl);
                    break;
                case 1:
                    moved = GotoNextPage(nativeCtrl);
                    break;
                case -2:
                    moved = GotoFirstPage(nativeCtrl);
                    break;
                case 2:
                    moved = GotoLastPage(nativeCtrl);
                    break;
            }
            if (moved) {
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                if (singlePageMode) {
                    tilingWidth = GetTilingRegionWidth(nativeCtrl);
                    tilingHeight = GetTilingRegionHeight(nativeCtrl);

                    if (!r_2) {

                        // Reset initial zoom for different page size
                        if (oldPage != pageNum) {
                            // The base zoom is kept when pageLayout.keepFacingZoom is set and a
                            // non-continuous facing mode moves by exactly one page, for example 3 to 4.
                            // It is also kept while the canvas cache is on.
                            if (!isCanvasCacheEnabled
                                    && !(pageLayout.keepFacingZoom
                                    && (getPagePresentationMode() == PagePresentationMode.FACING_COVER || getPagePresentationMode() == PagePresentationMode.FACING
                                    || getPagePresentationMode() == PagePresentationMode.FACING_COVER_VERT || getPagePresentationMode() == PagePresentationMode.FACING_VERT) && Math.abs(oldPage - pageNum) == 1)) {
                                currentFitZoom = getRefZoomOrCurrent();
                                fitZoom = applyMinZoomRatio(currentFitZoom);
                            }
                        }

                        scrollState = PageLayout.END;
                        // Pending message 0 is removed first, so at most one is queued.
                        pageChangeHandler.removeMessages(0);
                        pageChangeHandler.sendEmptyMessage(0);

                        pageLayout.layoutDirty = false;
                        int newPage = getCurrentPage();
                        updateScrollRanges();
                        if (eventListener != null) {
                            eventListener.onPageTurning(pageLayout.previousPage, newPage);
                        }
                    }
                }

                // With the canvas cache on, the scroll of the canvas being left is stored under
                // its index, so returning to it can restore the same position.
                int oldIndex = getNextPageIndex(oldPage);
                int newIndex = getNextPageIndex(pageNum);
                if (isCanvasCacheEnabled && oldIndex != newIndex) {
                    savedScrollXByPage.put(oldIndex, getHorizontalScroll());
                    savedScrollYByPage.put(oldIndex, getVerticalScroll());
                }
                if (!r_2) {
                    int newX = savedScrollXByPage.get(newIndex, Integer.MIN_VALUE);
                    int newY = savedScrollYByPage.get(newIndex, Integer.MIN_VALUE);
                    // A saved position is restored only in single page mode with the canvas cache on,
                    // when the canvas changed and both axes were saved. Integer.MIN_VALUE marks a missing value.
                    if (singlePageMode && isCanvasCacheEnabled && newIndex != oldIndex &&
                            newX != Integer.MIN_VALUE && newY != Integer.MIN_VALUE) {
                        scrollTo(newX, newY);
                    } else if (instant) {
                        // With instant set, the move is animated by the scroller from the current
                        // position to the target.
                        scroller.startScroll(getScrollX(), getScrollY(), getHorizontalScroll() - getScrollX(),
                                getVerticalScroll() - getScrollY());
                    } else {
                        scrollTo(getHorizontalScroll(), getVerticalScroll());
                    }
                    invalidate();
                }
                if (isCanvasCacheEnabled) {
                    // With the canvas cache on, fitZoomX can only shrink and currentZoom can only grow across page moves, so the
                    // limits cover every page visited.
                    fitZoomX = Math.min(fitZoomX, getPageZoom(pageNum));
                    currentZoom = Math.max(currentZoom, getPageZoom(pageNum));

                    currentZoom = applyMinZoomRatio(currentZoom);
                } else {
                    currentFitZoom = getRefZoomOrCurrent();
                    fitZoom = applyMinZoomRatio(currentFitZoom);
                }
            }
            return moved;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public void relayoutPages() {
        UpdatePageLayout(nativeCtrl);
        updateTiling();
        isDrawing = true;

        requestLayout();

        renderLock.lock();
        try {
            // The keys are copied first, so both loops run over the same fixed set of pages while
            // renderLock is held.
            int[] thumbSet = new int[thumbManager.thumbnails.size()];
            for (int i = 0; i < thumbSet.length; i++) {
                thumbSet[i] = thumbManager.thumbnails.keyAt(i);
            }

            // Every box is cleared first. A page out of range, or one whose lookup returns null,
            // keeps a null box, and for box 1 all boxes stay null.
            for (int page : thumbSet) {
                ThumbnailEntry info = thumbManager.get(page);
                info.box = null;
            }

            int box = getPageBox();
            if (box != 1) {
                boolean locked = false;
                try {
                    // locked is set only after docLockRead() returns, so docUnlockRead() runs only when docLockRead()
                    // succeeded.
                    docLockRead();
                    locked = true;
                    PDFDoc doc = getDoc();
                    for (int page : thumbSet) {
                        // Page numbers run from 1 to getPageCount(). Other keys are skipped.
                        if (page > 0 && page <= getPageCount()) {
                            ThumbnailEntry info = thumbManager.get(page);
                            Page pdfPage = doc.f(page);
                            if (pdfPage != null) {
                                info.box = pdfPage.d(box);
                            }

                        }
                    }
                } catch (PDFNetException e) {
                    e.printStackTrace();
                } finally {
                    if (locked) {
                        docUnlockRead();
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            renderLock.unlock();
        }

        if (pdfDoc != null && viewMode == ZoomMode.RELATIVE) {

            // Remember whether rendering was still in progress
            boolean isRendering = true;
            try {
                isRendering = !IsFinishedRendering(nativeCtrl, false);
            } catch (Exception ex) {
                // Nothing.
            }

            // The zoom is read before cancelRendering() and the new limits, so the clamp compares against the
            // zoom that was in effect before.
            double oldZoom = getZoom();
            cancelRendering();

            currentFitZoom = getRefZoomOrCurrent();
            fitZoom = applyMinZoomRatio(currentFitZoom);
            fitZoomX = getRefZoomForFit();
            currentZoom = applyMinZoomRatio(fitZoomX);

            if (isCanvasCacheEnabled) {
                setPageViewMode(preferredViewMode);
            }

            double minZoom = this.minZoom * (isCanvasCacheEnabled ? fitZoomX : currentFitZoom);
            double maxZoom = this.maxZoom * (isCanvasCacheEnabled ? currentZoom : fitZoom);

            // The two checks are not exclusive. If minZoom exceeds maxZoom, both apply and maxZoom
            // wins.
            if (oldZoom < minZoom) {
                setZoom(minZoom);
            }
            if (oldZoom > maxZoom) {
                setZoom(maxZoom);
            }

            if (isRendering) {
                requestRendering();
            }
        }
    }

    public final boolean drawThumbnailForCanvas(Canvas canvas, int curCanvasId, boolean needThumb) {
        boolean drewAtLeastOnePage = false;
        try {
            // Offset of this canvas along the layout direction
            int scrOffsetX, scrOffsetY;

            if (isVerticalLayout(presentationMode)) {
                scrOffsetX = 0;
                scrOffsetY = getPageScrollOffset(curCanvasId);
            } else {
                scrOffsetX = getPageScrollOffset(curCanvasId);
                scrOffsetY = 0;
            }

            double[] pageRectSet = pageRectCache.get(curCanvasId);
            // A canvas with no page rects draws nothing and returns false.
            if (pageRectSet == null) return drewAtLeastOnePage;

            // Each page takes five doubles: page number, xmin, ymin, xmax, ymax. For example, a
            // length of 10 gives 2 pages, and any trailing remainder is ignored.
            int pageCount = pageRectSet.length / 5;
            int currentCanvasId = pageLayout.currentCanvasId;

            int scrollX = 0;
            int scrollY = 0;
            if (isCanvasCacheEnabled) {
                if (isVerticalLayout(presentationMode)) {
                    // Vertical layout
                    if (curCanvasId == currentCanvasId) {
                        scrollX = pageLayout.slideDeltaX;
                        scrollY = pageLayout.scrollOffset + pageLayout.slideDeltaY - scrOffsetY;
                    } else if (curCanvasId < currentCanvasId) {
                        scrollY = pageLayout.scrollOffset + pageLayout.slideDeltaY - scrOffsetY;
                    }
                    if (curCanvasId < currentCanvasId) {
                        // Earlier canvases are drawn scrolled to their far end, clamped at 0 so a
                        // content edge narrower than the view does not go negative.
                        scrollX = Math.max(0, getPageRectWidth(pageRectSet) - canvasWidth);
                    }
                    // A saved offset for this canvas, if any, overrides the defaults above.
                    // Integer.MIN_VALUE means none is saved.
                    if (curCanvasId != currentCanvasId) {
                        int newScrollX = savedScrollXByPage.get(curCanvasId, Integer.MIN_VALUE);
                        if (newScrollX != Integer.MIN_VALUE) {
                            scrollX = newScrollX;
                        }
                    }
                } else {
                    // Horizontal layout
                    if (curCanvasId == currentCanvasId) {
                        scrollX = pageLayout.scrollOffset + pageLayout.slideDeltaX - scrOffsetX;
                        scrollY = pageLayout.slideDeltaY;
                    } else if (curCanvasId < currentCanvasId && !isRightToLeft || curCanvasId > currentCanvasId && isRightToLeft) {
                        scrollX = pageLayout.scrollOffset + pageLayout.slideDeltaX - scrOffsetX;
                    }
                    if (curCanvasId < currentCanvasId) {
                        scrollY = Math.max(0, getPageRectHeight(pageRectSet) - canvasHeight2);
                    }
                    if (curCanvasId != currentCanvasId) {
                        int newScrollY = savedScrollYByPage.get(curCanvasId, Integer.MIN_VALUE);
                        if (newScrollY != Integer.MIN_VALUE) {
                            scrollY = newScrollY;
                        }
                    }
                }
            } else if (pageLayout.slideForward || pageLayout.slideBackward || pageLayout.slideBounce) {
                if (curCanvasId == currentCanvasId) {
                    scrollX = pageLayout.slideDeltaX;
                    scrollY = pageLayout.slideDeltaY;
                }
            }

            for (int i = 0; i < pageCount; i++) {
                int offset = i * 5;
                int pagenum = (int) pageRectSet[offset];
                boolean pageCanvasSet = false;
                if (needThumb) {
                    Bitmap thumb = getRotatedThumbnail(pagenum, thumbMargins);
                    if (thumb != null) {
                        int thumbWidth = thumb.getWidth();
                        int thumbHeight = thumb.getHeight();
                        float xmin = (float) pageRectSet[offset + 1];
                        float ymin = (float) pageRectSet[offset + 2];
                        float xmax = (float) pageRectSet[offset + 3];
                        float ymax = (float) pageRectSet[offset + 4];
                        float pageCanvasWidth = xmax - xmin;
                        float pageCanvasHeight = ymax - ymin;

                        canvas.save();
                        try {
                            // The clip stops the margin area from spilling outside the page
                            // bounds. With the canvas cache on, the scroll is not subtracted, because canvas
                            // coordinates are already local there.
                            canvas.clipRect(xmin + scrOffsetX - (isCanvasCacheEnabled ? 0 : scrollX),
                                    ymin + scrOffsetY - (isCanvasCacheEnabled ? 0 : scrollY),
                                    xmax + scrOffsetX - (isCanvasCacheEnabled ? 0 : scrollX),
                                    ymax + scrOffsetY - (isCanvasCacheEnabled ? 0 : scrollY),
                                    Region.Op.INTERSECT);
                            RectF margins = thumbMargins;
                            // thumbMargins holds margins in thumbnail pixels that lie outside the page, so
                            // they are left out of the scale and added back around the page rect.
                            // For example, a 400-wide page rect with a 220-wide thumbnail and
                            // 10-pixel side margins gives a scale of 2 and an extended rect from
                            // xmin - 20 to xmax + 20.
                            float scaleX = pageCanvasWidth / (thumbWidth - margins.left - margins.right);
                            float newMinX = xmin - margins.left * scaleX;
                            float newMaxX = xmax + margins.right * scaleX;
                            float scaleY = pageCanvasHeight / (thumbHeight - margins.top - margins.bottom);
                            float newMinY = ymin - margins.top * scaleY;
                            float newMaxY = ymax + margins.bottom * scaleY;

                            {
                                float newPageCanvasWidth = newMaxX - newMinX;
                                float newPageCanvasHeight = newMaxY - newMinY;
                                float destScrWidth = canvasWidth;
                                float destScrHeight = canvasHeight2;
                                float scrMinX = scrollX;
                                float scrMinY = scrollY;
                                float scrMaxX = scrMinX + destScrWidth;
                                float scrMaxY = scrMinY + destScrHeight;
                                float minScrX = Math.max(newMinX, scrMinX);
                                float minScrY = Math.max(newMinY, scrMinY);
                                float maxScrX = Math.min(newMaxX, scrMaxX);
                                float maxScrY = Math.min(newMaxY, scrMaxY);

                                // These are the fractions of the extended rect that fall inside
                                // the visible window. They are scaled by the thumbnail size to
                                // pick the source pixels, so only the visible part of the
                                // thumbnail is sampled.
                                float hx0 = (minScrX - newMinX) / newPageCanvasWidth;
                                float hy0 = (minScrY - newMinY) / newPageCanvasHeight;
                                float hx1 = (maxScrX - newMinX) / newPageCanvasWidth;
                                float hy1 = (maxScrY - newMinY) / newPageCanvasHeight;

                                float realDestMinX = minScrX + scrOffsetX - (isCanvasCacheEnabled ? 0 : scrollX);
                                float realDestMinY = minScrY + scrOffsetY - (isCanvasCacheEnabled ? 0 : scrollY);
                                float realDestMaxX = maxScrX + scrOffsetX - (isCanvasCacheEnabled ? 0 : scrollX);
                                float realDestMaxY = maxScrY + scrOffsetY - (isCanvasCacheEnabled ? 0 : scrollY);

                                mDrawRect.set(hx0 * thumbWidth,
                                        hy0 * thumbHeight,
                                        hx1 * thumbWidth,
                                        hy1 * thumbHeight);
                                dstRect.set(realDestMinX,
                                        realDestMinY,
                                        realDestMaxX,
                                        realDestMaxY);
                            }
                            // setRectToRect returns false when the source rect is empty, as when
                            // the page lies outside the window. The page then falls through to the
                            // placeholder below.
                            if (pageMatrix.setRectToRect(mDrawRect,
                                    dstRect,
                                    Matrix.ScaleToFit.CENTER)) {
                                // Filtering is turned on only for this draw and reset at once,
                                // because pagePaint also paints the unfiltered placeholders.
                                pagePaint.setFilterBitmap(true);
                                canvas.drawBitmap(thumb, pageMatrix, pagePaint);
                                pagePaint.setFilterBitmap(false);
                                if (outlineThumbnails)
                                    canvas.drawRect(dstRect, highlightPaint2);
                                pageCanvasSet = true;
                            }
                        } finally {
                            canvas.restore();
                        }

                    }
                }
                if (!pageCanvasSet) {
                    // Draw a placeholder where the page would appear
                    float minX = (float) pageRectSet[offset + 1] + scrOffsetX - (isCanvasCacheEnabled ? 0 : scrollX);
                    float minY = (float) pageRectSet[offset + 2] + scrOffsetY - (isCanvasCacheEnabled ? 0 : scrollY);
                    float maxX = (float) pageRectSet[offset + 3] + scrOffsetX - (isCanvasCacheEnabled ? 0 : scrollX);
                    float maxY = (float) pageRectSet[offset + 4] + scrOffsetY - (isCanvasCacheEnabled ? 0 : scrollY);
                    canvas.drawRect(minX, minY, maxX, maxY, pagePaint);
                    // Report the placeholder area for the tracked page
                    if (pagenum == docState.currentPage) {
                        DownloadManager.setProgressVisible(docState, true);
                        DownloadManager.updateClipRect(docState, minX, minY, maxX, maxY);
                        drewAtLeastOnePage = true;
                    }
                }
            }

            if (!isCanvasCacheEnabled) {
                if (curCanvasId == pageLayout.currentCanvasId && (pageLayout.slideForward && !pageLayout.atEnd)) {
                    if (isVerticalLayout(presentationMode)) {
                        // This fills one view size on each side of the current canvas. For
                        // example, with canvasHeight2 = 800 and an offset of 0, the rects are 800 to 1600 and
                        // -800 to 0.
                        gapFillRect.set(0, scrOffsetY + canvasHeight2, canvasWidth, scrOffsetY + (canvasHeight2 << 1));
                    } else {
                        gapFillRect.set(scrOffsetX + canvasWidth, 0, scrOffsetX + (canvasWidth << 1), canvasHeight2);
                    }
                    canvas.drawRect(gapFillRect, backgroundPaint);

                    if (isVerticalLayout(presentationMode)) {
                        gapFillRect.set(0, scrOffsetY - canvasHeight2, canvasWidth, scrOffsetY);
                    } else {
                        gapFillRect.set(scrOffsetX - canvasWidth, 0, scrOffsetX, canvasHeight2);
                    }
                    canvas.drawRect(gapFillRect, backgroundPaint);
                }
            }
        } catch (Exception ex) {
            // Any failure while drawing is logged and reported as false, whatever was already
            // drawn.
            Log.e("PDFNet", "drawThumbnailForCanvas error for canvas " + curCanvasId + ": " + ex.toString());
            return false;
        }
        return drewAtLeastOnePage;
    }

    // cumulative scroll offsets of the pages on the canvas, used in maintain zoom mode
    public int[] canvasPageOffsets;
    public boolean pendingLayout;
    public int touchSlop;
    public float maxZoomRatio;
    public int pageWidth;
    public int pageHeight;
    public int cachedVerticalOffset2;
    public SparseArray<RectF> canvasPageRects;
    public boolean pageOffsetsComputed;
    // The mode the zoom limits are applied in.
    public ZoomMode viewMode;
    public int appliedPageColor;
    public Paint backgroundPaint2;

    public interface DocumentListener {}

    /**
     * Defines possible options for overprint control.
     */
    public enum OverprintMode {
        OFF(0),
        ON(1),
        PDFX(2);

        public final int value;

        OverprintMode(int x) {
            value = x;
        }
    }

    public static final class ModeValues {
        public static final int[] values = {1, 2, 3, 4};

        protected ModeValues() {}
    }

    /**
     * Returns the scroll offset along the layout axis at which the given page starts. In maintain
     * zoom mode the offsets come from the per-canvas pixel sizes; otherwise they are computed from
     * the uniform view size, canvasWidth or canvasHeight2. Returns 0 when no canvas sizes are available, and for
     * every mode not handled below.
     */
    public int getPageScrollOffset(int pageNum) {
        PagePresentationMode mode = getPagePresentationMode();
        boolean vertical = isVerticalLayout(mode);
        int offset = 0;
        // pages are laid out in reverse order for right-to-left horizontal layouts
        boolean reversed = !vertical && isRightToLeft;
        int pageCount = getPageCount();
        if (isCanvasCacheEnabled) {
            int lastSlot;
            // FACING_COVER with an even page count, and FACING with an odd one, leave the last
            // spread half empty, so one extra slot is counted. For example, FACING with 5 pages
            // gives lastSlot 6.
            if ((mode != PagePresentationMode.FACING_COVER && mode != PagePresentationMode.FACING_COVER_VERT || !isEven(pageCount))
                    && (mode != PagePresentationMode.FACING && mode != PagePresentationMode.FACING_VERT || isEven(pageCount))) {
                lastSlot = pageCount;
            } else {
                lastSlot = pageCount + 1;
            }
            int step;
            // Every mode other than SINGLE and SINGLE_VERT advances two slots per canvas.
            if (mode != PagePresentationMode.SINGLE && mode != PagePresentationMode.SINGLE_VERT) {
                step = 2;
            } else {
                step = 1;
            }
            // The offset table is built once and reused until pageOffsetsComputed is cleared. It
            // is not built while a layout update is running, so it never captures half-updated
            // sizes.
            if (!isUpdatingLayout() && !pageOffsetsComputed) {
                int spacing = (int) pageLayout.pageSpacing;
                long[] allCanvasPixelSizes = getAllCanvasPixelSizes();
                if (allCanvasPixelSizes == null || allCanvasPixelSizes.length == 0) {
                    return 0;
                }
                // The table is sized pageCount + 2 so that lastSlot, which can be pageCount + 1,
                // is still a valid index. Slot 0 stays 0 as the start of the first canvas.
                canvasPageOffsets = new int[pageCount + 2];
                canvasPageOffsets[0] = 0;
                int slot;
                // FACING fills its first entry at slot 2, so a page number minus the step of 2
                // lands on slot 0 for the first spread.
                if (mode != PagePresentationMode.FACING && mode != PagePresentationMode.FACING_VERT) {
                    slot = 1;
                } else {
                    slot = 2;
                }
                // sizes come in triples; walk them backwards when reversed
                int sizeIndex = !reversed ? 1 : allCanvasPixelSizes.length - 2;
                int sizeStep = !reversed ? 3 : -3;
                int total = 0;
                while (slot <= lastSlot) {
                    // Each slot holds the running total of canvas size plus spacing. For example,
                    // with canvas sizes of 800 and spacing of 10, SINGLE mode gives offsets 0,
                    // 810, 1620, and so on.
                    total += (int) allCanvasPixelSizes[sizeIndex] + spacing;
                    canvasPageOffsets[slot] = total;
                    slot += step;
                    sizeIndex += sizeStep;
                }
                pageOffsetsComputed = true;
            }
            int[] offsets = canvasPageOffsets;
            if (offsets != null && offsets.length != 0) {
                if (reversed) {
                    int last = mode == PagePresentationMode.FACING_COVER ? lastSlot - 1 : lastSlot;
                    // Reversed lookups count back from the last slot. FACING_COVER uses one slot
                    // fewer because of its padded last spread. The index is clamped into the table
                    // so that out-of-range page numbers return the first or last offset.
                    return offsets[Math.min(offsets.length - 1, Math.max(0, last - pageNum))];
                }
                // The table holds the end of each canvas, so the start of a page is read one step
                // back. In SINGLE mode, page 3 reads offsets[2], which is 1620 in the example
                // above.
                return offsets[Math.min(offsets.length - 1, Math.max(0, pageNum - step))];
            }
            return 0;
        }
        // Without maintain zoom, a right-to-left layout mirrors the page number instead of the
        // table. In SINGLE mode with 4 pages, page 4 maps to 1 and page 1 maps to 4. In FACING
        // mode with 5 pages, the count is padded to 6, so page 6 maps to 2.
        if (reversed) {
            int firstSlot;
            if (getPagePresentationMode() == PagePresentationMode.FACING) {
                if (!isEven(pageCount)) {
                    pageCount++;
                }
                firstSlot = 2;
            } else {
                if (getPagePresentationMode() == PagePresentationMode.FACING_COVER && isEven(pageCount)) {
                    pageCount++;
                }
                firstSlot = 1;
            }
            pageNum = firstSlot + (pageCount - pageNum);
        }
        int precedingPages;
        float pagesExtent;
        PageLayoutInfo layout;
        if (mode != PagePresentationMode.SINGLE && mode != PagePresentationMode.SINGLE_VERT) {
            if (mode != PagePresentationMode.FACING && mode != PagePresentationMode.FACING_VERT) {
                if (mode != PagePresentationMode.FACING_COVER && mode != PagePresentationMode.FACING_COVER_VERT) {
                    // Modes not listed here contribute no per-page offset and return 0.
                    return offset;
                }
                int pageSize = vertical ? canvasHeight2 : canvasWidth;
                // Pages 1 and 2 give 0 preceding spreads, and pages 3 and 4 give 1.
                precedingPages = (pageNum + 1) / 2 - 1;
                pagesExtent = pageSize * precedingPages;
                layout = pageLayout;
            } else {
                int pageSize = vertical ? canvasHeight2 : canvasWidth;
                // Pages 2 and 3 give 0 preceding spreads, and pages 4 and 5 give 1. Page 1 gives
                // -1.
                precedingPages = pageNum / 2 - 1;
                pagesExtent = pageSize * precedingPages;
                layout = pageLayout;
            }
        } else {
            int pageSize = vertical ? canvasHeight2 : canvasWidth;
            precedingPages = pageNum - 1;
            pagesExtent = pageSize * precedingPages;
            layout = pageLayout;
        }
        // For example, in SINGLE mode with a view size of 1000 and spacing 20, page 3 starts at 2 * 20
        // + 2 * 1000 = 2040.
        offset = (int) (layout.pageSpacing * precedingPages + pagesExtent);
        return offset;
    }

    public void setAntiAliasing(boolean val) {
        SetAntiAliasing(nativeCtrl, val);
        Update(nativeCtrl, true);
    }

    public void setColorPostProcessMapFile(Filter f) {
        SetColorPostProcessMapFile(nativeCtrl, f.handle);

        appliedPageColor = -5422;
        pagePaint.setColor(appliedPageColor);
        this.refresh();
    }

    /**
     * Sets the document to display. If the document cannot be opened without a password,
     * a password dialog is shown.
     *
     * @param doc
     *            The PDFDoc object
     */
    public void setDoc(PDFDoc doc) throws PDFNetException {
        // The current document is closed before docLock is taken. A null doc therefore just leaves
        // the view empty.
        closeDoc();

        docLock.lock();
        try {
            if (doc != null) {
                try {
                    // Check permission.
                    long handlerPtr = PDFDoc.GetSecurityHandler(doc.a);
                    SecurityHandler sh = new SecurityHandler(handlerPtr, doc);
                    // A handle of 0 means the document has no security handler. In that case only
                    // canOpenWithoutPassword decides below.
                    if (sh.handle == 0L) {
                        sh = null;
                    }
                    boolean requiresPassword = true;

                    if (sh != null) {
                        // With a security handler, the document is shown directly only when this
                        // permission query succeeds. In every other case the password dialog is
                        // used.
                        if (SecurityHandler.GetPermission(sh.handle, 2)) {
                            setDocHelper(doc, false);
                            requiresPassword = false;
                        }
                    } else {
                        requiresPassword = !doc.canOpenWithoutPassword();
                        if (!requiresPassword) {
                            setDocHelper(doc, false);
                        }
                    }

                    if (requiresPassword) {
                        // A single dialog instance is reused across calls. Its document and
                        // attempt count are reset each time it is shown.
                        if (passwordDialog == null)
                            passwordDialog = new PasswordDialog(getContext());

                        passwordDialog.pdfDoc = doc;
                        passwordDialog.attemptCount = 0;
                        passwordDialog.show();
                    }
                } catch (Exception e) {
                    // rethrow as PDFNetException
                    throw new PDFNetException("", 0L, "PDFViewCtrl", "setDoc", e.getMessage());
                }
            }
        } finally {
            docLock.unlock();
        }
    }

    public void setDrawAnnotations(boolean val) {
        SetDrawAnnotations(nativeCtrl, val);
        Update(nativeCtrl, true);
    }

    public void setFieldHighlightColor(ColorPt col) {
        SetFieldHighlightColor(nativeCtrl, col.handle);
        Update(nativeCtrl, true);
    }

    public void setGamma(double exp) {
        SetGamma(nativeCtrl, exp);
        Update(nativeCtrl, true);
    }

    public void setHighlightFields(boolean val) {
        SetHighlightFields(nativeCtrl, val);
        Update(nativeCtrl, true);
    }

    /**
     * Sets whether or not the current zoom level is maintained as the user travels
     * from page to page. Not available in non-continuous vertical modes.
     * @param maintainZoomLevel If true, the page ref view mode is locked to zoom.
     */
    public void setMaintainZoomEnabled(boolean maintainZoomLevel) {
        // can only turn it on for non-vertical modes
        if (isVerticalLayout(presentationMode)) {
            Log.e(TAG, "Non-continuous vertical mode is not available in maintain zoom mode, turning off maintain zoom mode...");
            maintainZoomLevel = false;
        }

        // While enabled, the native page ref view mode is forced to ZOOM. Disabling restores
        // currentViewMode, which must be non-null at that point.
        isCanvasCacheEnabled = maintainZoomLevel;
        if (maintainZoomLevel) {
            SetPageRefViewMode(nativeCtrl, ZoomMode2.ZOOM.value);
        } else {
            SetPageRefViewMode(nativeCtrl, currentViewMode.value);
        }
    }

    public void setOCGContext(com.soldebex.pdf.ocg.Context ctx) {
        // Passing a 0 handle clears the context on the native side.
        if (ctx == null) {
            SetOCGContext(nativeCtrl, 0L);
        } else {
            SetOCGContext(nativeCtrl, ctx.handle);
        }
    }

    public void setOverprint(OverprintMode mode) {
        SetOverprint(nativeCtrl, mode.value);
        Update(nativeCtrl, true);
    }

    public void setPagePresentationMode(PagePresentationMode mode)
    {
        // If trying to switch to a vertical mode, turn off maintain zoom mode.
        if (isCanvasCacheEnabled && isVerticalLayout(mode)) {
            Log.e(TAG, "Non-continuous vertical mode is not available in maintain zoom mode, turning off maintain zoom mode...");
            try {
                setMaintainZoomEnabled(false);
            } catch (Exception ignored) {
            }
        }

        try {
            if(mode == presentationMode)
            {
                return;
            }

            // A running fling is stopped first. Its current offset is then mapped into the new
            // mode so the position does not jump.
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
                // If fling is in progress, we need to properly map current offset to new presentation mode offset
                if (scrollSyncEnabled && pdfDoc != null) {
                    int scrollX = getScrollX();
                    int scrollY = getScrollY();

                    if (isVerticalLayout(mode)) {
                        if (isCanvasCacheEnabled) {
                            cachedVerticalOffset = getPageScrollOffset(getCurCanvasId());
                        }
                        if (scrollY >= cachedVerticalOffset && isPageEdgeReached())
                            scrollY -= cachedVerticalOffset;

                    } else {
                        if (isCanvasCacheEnabled) {
                            horizontalOffset = getPageScrollOffset(getCurCanvasId());
                        }
                        if (scrollX >= horizontalOffset && isPageEdgeReached())
                            scrollX -= horizontalOffset;
                    }

                    int dx = scrollX - getHorizontalScroll();
                    int dy = scrollY - getVerticalScroll();

                    if (dx != 0 || dy != 0) {
                        scrollBy(dx, dy);
                    }
                }
            }

            // The cached scroll ranges and offsets belong to the old layout, so they are cleared
            // before the new mode is applied.
            firstVisiblePage = 0;
            cachedVerticalRange = 0;
            horizontalOffset = 0;
            cachedHorizontalOffset = 0;
            cachedHorizontalRange = 0;
            canvasHeight = 0;
            cachedVerticalOffset = 0;
            cachedVerticalOffset2 = 0;

            // The field keeps the vertical variant, which isVerticalLayout relies on, while the
            // native layer receives only the base mode.
            presentationMode = mode;
            // vertical modes are passed to the native layer as their non-vertical counterparts
            if (mode == PagePresentationMode.SINGLE_VERT) {
                mode = PagePresentationMode.SINGLE;
            } else if (mode == PagePresentationMode.FACING_VERT) {
                mode = PagePresentationMode.FACING;
            } else if (mode == PagePresentationMode.FACING_COVER_VERT) {
                mode = PagePresentationMode.FACING_COVER;
            }
            SetPagePresentationMode(nativeCtrl, mode.value);

            this.requestLayout();

            // minZoom and maxZoom are multipliers of the reference zoom. For example, a minZoom of
            // 0.5 against a reference zoom of 2.0 becomes an absolute 1.0. The current zoom is
            // clamped into that range, and if it is already inside, only tiling and scroll are
            // refreshed.
            if(pdfDoc != null && viewMode == ZoomMode.RELATIVE) {
                double closestZoom = getZoom();
                // Update the reference zooms now that the mode has changed.
                currentFitZoom = getRefZoomOrCurrent();
                fitZoom = applyMinZoomRatio(currentFitZoom);
                fitZoomX = getRefZoomForFit();
                currentZoom = applyMinZoomRatio(fitZoomX);

                double minZoom;
                double maxZoom;
                if (isCanvasCacheEnabled) {
                    minZoom = this.minZoom * fitZoomX;
                    maxZoom = this.maxZoom * currentZoom;
                } else {
                    minZoom = this.minZoom * currentFitZoom;
                    maxZoom = this.maxZoom * fitZoom;
                }
                // Check if our closest zoom falls outside the range of our new relative zoom
                if (closestZoom < minZoom) {
                    setZoom(minZoom);
                } else if (closestZoom > maxZoom) {
                    setZoom(maxZoom);
                } else {
                    updateTiling();
                    scrollTo(getHorizontalScroll(), getVerticalScroll());
                }
            } else {
                updateTiling();
                scrollTo(getHorizontalScroll(), getVerticalScroll());
            }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Sets the page ref view mode.
     * @param defaultMode The new mode; must be ZOOM while maintain zoom mode is enabled.
     */
    public void setPageRefViewMode(ZoomMode2 defaultMode) throws PDFNetException {
    	if (defaultMode != ZoomMode2.ZOOM && isCanvasCacheEnabled) {
    		throw new PDFNetException(
    				"",
    				0L,
    				"PDFViewCtrl",
    				"setPageRefViewMode",
    				"Page Ref View Mode cannot be other than PAGE_VIEW_ZOOM when maintain zoom level feature is enabled.");
    	}
    	SetPageRefViewMode(nativeCtrl, defaultMode.value);
    }

    public void setPathHinting(boolean val) {
        SetPathHinting(nativeCtrl, val);
        Update(nativeCtrl, true);
    }

    public void setRequiredFieldBorderColor(ColorPt col) {
        SetRequiredFieldBorderColor(nativeCtrl, col.handle);
        Update(nativeCtrl, true);
    }

    public void setRightToLeftLanguage(boolean val) {
        // An unchanged value returns early to avoid a full relayout.
        if (val == isRightToLeft) return;

        // The field must be set before relayoutPages, because the page offset computation reads
        // isRightToLeft.
        isRightToLeft = val;
        SetRightToLeftLanguage(nativeCtrl, val);
        relayoutPages();
        Update(nativeCtrl, true);
    }

    public void setSignatureHighlightColor(ColorPt col) {
        SetSignatureHighlightColor(nativeCtrl, col.handle);
        Update(nativeCtrl, true);
    }

    public void setTextSelectionMode(ClipMode mode) {
        // Unlike the other setters, this does not call Update, because it does not change
        // rendering.
        SetTextSelectionMode(nativeCtrl, mode.value);
    }

    public int getScrollOffsetInCanvas(int pageNum) {
        // Returns 0 unless maintain zoom is on and a canvas exists.
        if (isCanvasCacheEnabled) {
            PageLayoutInfo layout = pageLayout;
            if (layout.hasCanvas) {
                int currentCanvas = layout.currentCanvasId;
                // A page on the current canvas uses the scroll offset directly. A page on any
                // other canvas has that canvas's start subtracted.
                return currentCanvas == getNextPageIndex(pageNum)
                        ? pageLayout.scrollOffset
                        : pageLayout.scrollOffset - getPageScrollOffset(currentCanvas);
            }
        }
        return 0;
    }

    // Follows the chain of next actions, guarding against cycles via the visited set.
    public final boolean containsNavigationAction(Obj obj, HashSet<Long> visited) {
        if (obj != null) {
            try {
                Long handle = obj.handle;
                // Visited entries are keyed by handle. A repeated handle ends the chain with
                // false, which stops cycles from recursing forever.
                if (!visited.contains(handle)) {
                    visited.add(handle);
                    long actionPtr = obj.handle;
                    Object owner = obj.owner;
                    int type = Action.GetType(actionPtr);
                    // Returns true at the first action in the chain whose type is 0 or 9.
                    return type == 0 || type == 9
                            || containsNavigationAction(Obj.fromHandle(Action.GetNext(actionPtr), owner), visited);
                }
            } catch (PDFNetException e) {
                // A native error is logged, and the chain is treated as not containing a match.
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Only meaningful in maintain zoom mode with a canvas; otherwise returns 0. For earlier
     * canvases, a base value comes from their page rects, clamped at 0. An entry in savedScrollYByCanvas
     * overrides any canvas other than the current one. Later canvases with no entry give 0.
     */
    public int getCrossScrollOffsetInCanvas(int pageNum) {
        int offset = 0;
        if (isCanvasCacheEnabled) {
            PageLayoutInfo layout = pageLayout;
            if (layout.hasCanvas) {
                int currentCanvas = layout.currentCanvasId;
                int pageIndex = getNextPageIndex(pageNum);
                if (pageIndex == currentCanvas) {
                    offset = pageLayout.crossScrollOffset;
                } else if (pageIndex < currentCanvas) {
                    double[] rects = pageRectCache.get(pageIndex);
                    if (rects != null) {
                        offset = Math.max(0, getPageRectHeight(rects) - canvasHeight2);
                    }
                }
                if (pageIndex != currentCanvas) {
                    // Integer.MIN_VALUE marks a missing entry, so a stored MIN_VALUE cannot be
                    // told apart from none.
                    int cached = savedScrollYByCanvas.get(pageIndex, Integer.MIN_VALUE);
                    if (cached != Integer.MIN_VALUE) {
                        offset = cached;
                    }
                }
            }
        }
        return offset;
    }

    public static boolean isEven(int value) {
        // A bit test, so negative odd values such as -3 are also reported as odd.
        return (value & 1) == 0;
    }

    public static native boolean CanRedo(long nativeCtrl);

    public static native boolean CanUndo(long nativeCtrl);

    public static native void CancelAllThumbRequests(long nativeCtrl);

    public static native void CancelFindText(long nativeCtrl);

    public static native void CancelRendering(long nativeCtrl);

    public static native void CancelRenderingAsync(long nativeCtrl);

    public static native void ClearSelection(long nativeCtrl);

    public static native void CloseDoc(long nativeCtrl);

    public static native double[] ConvCanvasPtToScreenPt(long nativeCtrl, double x, double y);

    public static native double[] ConvPagePtToCanvasPt(long nativeCtrl, double x, double y, int pageNum);

    public static native double[] ConvPagePtToScreenPt(long nativeCtrl, double x, double y, int pageNum);

    public static native double[] ConvScreenPtToCanvasPt(long nativeCtrl, double x, double y);

    public static native double[] ConvScreenPtToPagePt(long nativeCtrl, double x, double y, int pageNum);

    /**
     * Fewer than 5 values gives 0. With more than 5 values, the number in the second record (index
     * 8) wins when rects[2] < rects[7]. Otherwise the first record's number at index 3 is used.
     */
    public static int getPageNumberFromRects(double[] rects) {
        if (rects != null && rects.length >= 5) {
            int page = (int) rects[3];
            return rects.length > 5 && rects[2] < rects[7] ? (int) rects[8] : page;
        }
        return 0;
    }

    public static native void Destroy(long nativeCtrl);

    public static native void DestroyRenderData(long nativeCtrl, long ptr1, long ptr2, long ptr3, long ptr4, long ptr5, long ptr6);

    public static native void DoProgressiveRender(long nativeCtrl);

    public static native void DocLock(long nativeCtrl, boolean holdWrite);

    public static native void DocLockRead(long nativeCtrl);

    public static native boolean DocTryLock(long nativeCtrl, int timeout);

    public static native boolean DocTryLockRead(long nativeCtrl, int timeout);

    public static native void DocUnlock(long nativeCtrl);

    public static native void DocUnlockRead(long nativeCtrl);

    public static native void DownloaderFinishedDownload(long nativeCtrl, long downloader);

    public static native boolean DownloaderIsCorrectDoc(long nativeCtrl, long downloader);

    public static native void DownloaderOpened(long nativeCtrl, long downloader);

    public static native void DownloaderUpdateOutline(long nativeCtrl, long downloader);

    public static native boolean DownloaderUpdatePage(long nativeCtrl, long downloader, int pageNum, int objNum);

    public static native void DownloaderUpdateThumb(long nativeCtrl, long downloader, int pageNum, int objNum);

    public static native void EnableFloatingAnnotTiles(long nativeCtrl, long annot, int canvasId);

    public static native void EnableUndoRedo(long nativeCtrl);

    public static native void ExecuteAction(long nativeCtrl, long action);

    public static native void FindTextAsync(long nativeCtrl, String pattern, boolean regExp, boolean caseSensitive, boolean lookInAnnots, boolean wholeWord, int pageStart);

    public static native long[] GetAllCanvasPixelSizes(long nativeCtrl);

    public static native int GetAnnotTypeUnder(long nativeCtrl, double x, double y);

    public static native long GetAnnotationAt(long nativeCtrl, int x, int y, double distanceThreshold, double minimumDistance);

    public static native long[] GetAnnotationListAt(long nativeCtrl, int x1, int y1, int x2, int y2);

    public static native long[] GetAnnotationsOnPage(long nativeCtrl, int pageNum);

    public static native double GetCanvasHeight(long nativeCtrl);

    public static native double GetCanvasWidth(long nativeCtrl);

    public static native int GetColorPostProcessMode(long nativeCtrl);

    public static native int GetCurCanvasId(long nativeCtrl);

    public static native int GetCurrentPage(long nativeCtrl);

    public static native long GetDeviceTransform(long nativeCtrl, int canvasId);

    public static native long GetExternalAnnotManager(long nativeCtrl, String documentId, int mode);

    public static native double GetFindTextProgress(long nativeCtrl);

    public static native double GetHScrollPos(long nativeCtrl);

    public static native LinkInfo GetLinkAt(long nativeCtrl, int x, int y);

    public static native String GetNextRedoInfo(long nativeCtrl);

    public static native String GetNextUndoInfo(long nativeCtrl);

    public static native long GetOCGContext(long nativeCtrl);

    public static native int GetPageBox(long nativeCtrl);

    public static native int GetPageNumberFromScreenPt(long nativeCtrl, double x, double y);

    public static native int GetPagePresentationMode(long nativeCtrl);

    public static native double[] GetPageRects(long nativeCtrl, double left, double top, double right, double bottom);

    public static native double[] GetPageRectsOnCanvas(long nativeCtrl, int canvasId);

    public static native int GetPageRefViewMode(long nativeCtrl);

    public static native int GetPageViewMode(long nativeCtrl);

    public static native int GetPagesCount(long nativeCtrl);

    public static native long GetPostProcessedColor(long nativeCtrl, long color);

    public static native double GetRefZoom(long nativeCtrl, int viewMode);

    public static native double GetRefZoomForPage(long nativeCtrl, int viewMode, int pageNum);

    public static native int GetRotation(long nativeCtrl);

    public static native long GetScreenRectForAnnot(long nativeCtrl, long annot, int pageNum);

    public static native long GetSelection(long nativeCtrl, int pageNum);

    public static native int GetSelectionBeginPage(long nativeCtrl);

    public static native int GetSelectionEndPage(long nativeCtrl);

    public static native void GetThumbAsync(long nativeCtrl, long thumbRequest, long callback);

    public static native int GetTilingRegionHeight(long nativeCtrl);

    public static native int GetTilingRegionWidth(long nativeCtrl);

    public static native double GetVScrollPos(long nativeCtrl);

    public static native int[] GetVisiblePages(long nativeCtrl);

    public static native double GetZoom(long nativeCtrl);

    public static native boolean GotoFirstPage(long nativeCtrl);

    public static native boolean GotoLastPage(long nativeCtrl);

    public static native boolean GotoNextPage(long nativeCtrl);

    public static native boolean GotoPreviousPage(long nativeCtrl);

    public static native boolean HasSelection(long nativeCtrl);

    public static native boolean HasSelectionOnPage(long nativeCtrl, int pageNum);

    public static native void HideAnnotation(long nativeCtrl, long annot);

    public static native boolean IsFinishedRendering(long nativeCtrl, boolean visibleRegionOnly);

    public static native boolean IsThereTextInRect(long nativeCtrl, double left, double top, double right, double bottom);

    public static native void OnScroll(long nativeCtrl, int dx, int dy, boolean end);
    public boolean renderOnUnlock;
    public float mFocusX;
    public float mFocusY;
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
    public CopyOnWriteArrayList<DocumentEventListener> documentEventListeners;
    public boolean docOpening;
    public PointF lastTouchPoint2;
    public boolean isPaused;
    public SparseIntArray mPageOffsetCache;
    public SparseIntArray mPageSizeCache;
    public boolean layoutDirty;
    public final RenderingFinishedHandler renderingFinishedHandler;
    public final ActionCompletedHandler actionCompletedHandler;
    public final StringMessageHandler stringMessageHandler;
    public int mGestureState;
    public int mPageSpacing;
    public int findTextCount;
    public boolean findCanceled;
    public CopyOnWriteArrayList<DocumentDownloadListener> downloadEventListeners;
    public int canvasBufferCount;

    public interface ViewerCallback {}

    public enum ZoomLimitMode {
        ABSOLUTE(1),
        RELATIVE(2),
        NONE(3);

        ZoomLimitMode(int value) {}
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

    public static boolean isVerticalLayout(PagePresentationMode mode) {
        return (mode == PagePresentationMode.SINGLE_VERT
                || mode == PagePresentationMode.FACING_VERT
                || mode == PagePresentationMode.FACING_COVER_VERT);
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
        if (renderListeners == null) {
            renderListeners = new ArrayList<>();
        }
        if (!renderListeners.contains(listener)) {
            renderListeners.add(listener);
        }
    }

    public void addDocumentEventListener(DocumentEventListener listener) {
        if (documentEventListeners == null) {
            // Copy-on-write list, so listeners may be added or removed while notifications
            // iterate.
            documentEventListeners = new CopyOnWriteArrayList<>();
        }
        if (!documentEventListeners.contains(listener)) {
            documentEventListeners.add(listener);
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
        ZoomMode mode = this.viewMode;
        if (mode == ZoomMode.NONE) {
            return zoom;
        }
        double min;
        double max;
        if (mode == ZoomMode.RELATIVE) {
            if (isCanvasCacheEnabled) {
                min = minZoom * fitZoomX;
                max = maxZoom * currentZoom;
            } else {
                min = minZoom * currentFitZoom;
                max = maxZoom * fitZoom;
            }
        } else {
            min = minZoom;
            max = maxZoom;
        }
        // A negative bound disables that side. In RELATIVE mode, minZoom 0.5 with a reference zoom of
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

    public boolean isContinuousLayout(PagePresentationMode mode) {
        // The vertical modes are not counted as continuous here.
        return mode == PagePresentationMode.SINGLE_CONT
                || mode == PagePresentationMode.FACING_CONT
                || mode == PagePresentationMode.FACING_COVER_CONT;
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
        mDocRenderer.reset();
        // With the canvas cache on, the scroll correction is skipped while zooming.
        if (!isCanvasCacheEnabled || !isZooming()) {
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
        longPressHandler.removeCallbacksAndMessages(null);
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

    public double[] convPagePtToCanvasPtNative(double x, double y, int pageNum) {
        return ConvPagePtToCanvasPt(nativeCtrl, x, y, pageNum);
    }

    public double[] convPagePtToScreenPt(double x, double y, int pageNum) {
        return ConvPagePtToScreenPt(nativeCtrl, x, y, pageNum);
    }

    public double[] convScreenPtToPagePt(double x, double y) {
        return ConvScreenPtToPagePt(nativeCtrl, x, y, -1);
    }

    public final int getHorizontalScroll() {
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
        int height = canvasHeight2;
        // Queries from five screen heights above the visible top to six below it. With top 1000
        // and height 800 the region is y -3000 to 5800.
        double[] rects = getPageRects(0.0, top - height * 5, tilingWidth, height * 6 + top);
        // Each record is five doubles: page, x1, y1, x2, y2. Integer division ignores a trailing
        // partial record.
        int count = rects.length / 5;
        boolean vertical = isVerticalLayout(presentationMode);
        int offsetY;
        int offsetX;
        if (vertical) {
            if (isCanvasCacheEnabled) {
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
            if (isCanvasCacheEnabled) {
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
            float dx = offsetX;
            float dy = offsetY;
            // Converts canvas coordinates to view coordinates by subtracting the scroll and adding
            // the edge offset. A later record for the same page replaces an earlier one.
            mPageRects.put(page,
                    new RectF(x1 - getScrollX() + dx, y1 - getScrollY() + dy, x2 - getScrollX() + dx,
                    y2 - getScrollY() + dy));
        }
    }

    public final int getVerticalScroll() {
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
        CopyOnWriteArrayList<DocumentEventListener> listeners = this.documentEventListeners;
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
                purgeMemory();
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
        // When the view is narrower or wider than the tiling region and the canvas cache is off, the
        // cached horizontal offset replaces scrollX. The centre is half the view width past that
        // offset.
        int x = canvasWidth != tilingWidth && !isCanvasCacheEnabled ? cachedHorizontalOffset : getScrollX();
        return getCanvasIdAt(canvasWidth / 2 + x);
    }

    public final float dpToPx(float dp) {
        // With a density of 2.0, 8 dp gives 16 px.
        return dp * getContext().getResources().getDisplayMetrics().density;
    }

    public void docLockRead(Task task) throws PDFNetException {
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
        // clientBackgroundColor holds the last applied ARGB, so repeating the same colour does nothing.
        // Opaque red gives 0xFFFF0000; transparent sets alpha to 0.
        if (clientBackgroundColor != argb) {
            int red = Color.red(argb);
            int green = Color.green(argb);
            int blue = Color.blue(argb);
            int alpha = Color.alpha(argb);
            // The native side is updated first, then the view background, the paint, and a redraw.
            SetBackgroundColor(nativeCtrl, (byte) red, (byte) green, (byte) blue, (byte) alpha);
            clientBackgroundColor = argb;
            setBackgroundColor(argb);
            fullResPaint.setColor(clientBackgroundColor);
            invalidate();
            requestRenderSafe();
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
        // mPagePointPage receives the page number here. A hit test of 0 or less falls back to the
        // current page.
        if ((mPagePointPage = getPageAtScreenPoint(screenX, screenY)) <= 0) {
            mPagePointPage = getCurrentPage();
        }
        double[] pt = convScreenPtToPagePt(screenX, screenY, mPagePointPage);
        mPagePointX = (float) pt[0];
        mPagePointY = (float) pt[1];
    }

    public final boolean isLastPage2Active() {
        int state = this.lastPage2;
        // Only states 2 and 3 count as active.
        return state == 3 || state == 2;
    }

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

        /**
         * Returns null for any int that is not a declared value. For example, fromValue(3) is ZOOM
         * and fromValue(-1) is NOT_DEFINED, but fromValue(4) and fromValue(-2) are null.
         */
        public static ZoomMode2 fromValue(int value) {
            return byValue.get(value);
        }
    }
    public Paint highlightPaint2;
    public boolean quickScaleEnabled;
    public float touchScale;
    public float flingScale;
    public int scrollOffset;
    public boolean scrollEnabled;
    public double previousZoom;
    public double pendingZoom;
    public double zoomScale;
    /**
     * Internal flag to enable/disable long press
     */
    public boolean longPressEnabled;
    public boolean mIsMeasured;
    public boolean progressiveRendering;

    /**
     * The background color used behind the page content.
     */
    public int clientBackgroundColor;

    public ToolManager toolManager;
    public float canvasPointX;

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
        return directionalLockEnabled;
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
    public final void refreshTileRects(int yAnchor) {
        // Cleared first, so pages outside the new window do not survive.
        canvasPageRects.clear();
        int upperBound = getScrollY() - yAnchor;
        // The query spans eleven view heights around the anchor. With scrollY 1000, anchor 0 and
        // height 500, it covers -1500..4000.
        int lowerBound = upperBound + 6 * canvasHeight2;
        double[] pageRects = getPageRects(0, upperBound - 5 * canvasHeight2, tilingWidth, lowerBound);
        if (pageRects == null)
            return;

        // each entry holds page number, left, top, right, bottom
        int len = pageRects.length / 5;
        for (int i = 0; i < len; i++) {
            int startIdx = i * 5;
            int pageNum = (int) pageRects[startIdx];
            float left = (float) pageRects[startIdx + 1];
            float top = (float) pageRects[startIdx + 2];
            float right = (float) pageRects[startIdx + 3];
            float bottom = (float) pageRects[startIdx + 4];
            canvasPageRects.put(pageNum, new RectF(left, top, right, bottom));

        }

        updatePageRects(yAnchor);
        // Shifts the stored rectangles in place by the current scroll. Every call adds the scroll
        // to the rectangles rebuilt just above.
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
    public final void drawTiles(Canvas canvas, int scrollX, int scrollY, int offsetX, int offsetY, boolean needThumb) {
        // pageRects holds five doubles per page: page number, left, top, right, bottom. A null
        // result draws nothing and leaves docState as it was.
        double[] pageRects = getPageRects(offsetX, offsetY, offsetX + canvasWidth, offsetY + canvasHeight2);
        if (pageRects == null)
            return;

        boolean progressShown = false;
        // each entry holds page number, left, top, right, bottom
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
            int pageNum = (int) pageRects[startIdx];

            boolean tileDrawn = false;
            if (needThumb) {

                RectF padding = new RectF();
                Bitmap tileBmp = getRotatedThumbnail(pageNum, padding);

                if (tileBmp != null) {
                    int tileWidth = tileBmp.getWidth();
                    int tileHeight = tileBmp.getHeight();
                    float xmin = (float) pageRects[startIdx + 1];
                    float ymin = (float) pageRects[startIdx + 2];
                    float xmax = (float) pageRects[startIdx + 3];
                    float ymax = (float) pageRects[startIdx + 4];
                    float transformedWidth = xmax - xmin;
                    float transformedHeight = ymax - ymin;
                    canvas.save();
                    try {
                        // The clip keeps each thumbnail inside its own page rectangle, so
                        // neighbouring pages do not overlap.
                        canvas.clipRect(xmin + canvasOffsetX, ymin + canvasOffsetY,
                                xmax + canvasOffsetX, ymax + canvasOffsetY, Region.Op.INTERSECT);
                        float paddingLeft = padding.left;
                        float paddingRight = padding.right;
                        float paddingTop = padding.top;
                        float paddingBottom = padding.bottom;
                        // The padding is spread over the page rectangle, so l and r (and t and b)
                        // may lie outside it. The page width and height each get their own scale.
                        float theScale = transformedWidth / (tileWidth + paddingLeft + paddingRight);
                        float l = xmin - paddingLeft * theScale;
                        float r = xmax + paddingRight * theScale;
                        theScale = transformedHeight / (tileHeight + paddingTop + paddingBottom);
                        float t = ymin - paddingTop * theScale;
                        float b = ymax + paddingBottom * theScale;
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
                float xmin = (float) pageRects[startIdx + 1];
                float ymin = (float) pageRects[startIdx + 2];
                float xmax = (float) pageRects[startIdx + 3];
                float ymax = (float) pageRects[startIdx + 4];
                xmin += canvasOffsetX;
                ymin += canvasOffsetY;
                xmax += canvasOffsetX;
                ymax += canvasOffsetY;
                canvas.drawRect(xmin, ymin, xmax, ymax, pagePaint);


                // docState is shown and bounded only when its page was drawn as a plain
                // rectangle in this pass. In every other case it is marked hidden below.
                if (pageNum == docState.currentPage) {
                    DownloadManager.setProgressVisible(docState, true);
                    DownloadManager.updateClipRect(docState, xmin, ymin, xmax, ymax);
                    progressShown = true;
                }
            }

        }
        if (progressShown == false) {
            DownloadManager.setProgressVisible(docState, false);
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
            site = cachedVerticalOffset;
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

    /*
    Determines whether we should draw pages and annotations
     */
    public final boolean showPages() {
        // Pages are drawn only after measuring, and never in facing mode.
        return mIsMeasured && !isFacingMode();
    }

    public final void drawPageItem(Canvas canvas, Tile item, int offsetX, int offsetY) {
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
        boolean result = false;
        try {
            result = SmartZoom(nativeCtrl, x, y);
            if (result) {
                updateTiling();
                scrollTo(getHorizontalScroll(), getVerticalScroll());
            } else {
                this.requestRenderSafe();
            }
        } catch (Exception ignored) {
            this.requestRenderSafe();
        }

        return result;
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

	public float mWheelX;
	public float mWheelY;
	public int edgeOffsetX;
	public int edgeOffsetY;
	public double mZoomRatio;
	public boolean mIsDrawing;
	public android.graphics.Rect clipBounds;
	public boolean isTakingSnapshot;
	public int currentPage3;
	public int mOpenPageCount;
	public boolean mIsRendering;
	public DrawListener externalDrawListener;
	public int mLastPageRendered;
	public Paint borderPaint;
	public Paint borderPaint2;
	public Paint borderPaintTwo;
	public boolean mIsDrawingComplete;

	/**
	 * Forwards the first action of a completed action vector to the action listener.
	 */
	public static final class ActionCompletedHandler extends Handler {

		public final WeakReference<PDFViewCtrl> ctrlRef;

		@Override
		public final void handleMessage(Message msg) {
			PDFViewCtrl ctrl = this.ctrlRef.get();
			if (ctrl != null && ctrl.actionListener != null){
				Object obj = msg.obj;
				if (obj instanceof Vector<?>){
					@SuppressWarnings("unchecked")
					Vector<Action> vec = (Vector<Action>)obj;
					// Only the first action is forwarded, and an empty vector would throw here.
					Action action = vec.elementAt(0);
					ctrl.actionListener.onActionCompleted(action);
				}
			}

		}
		public ActionCompletedHandler(PDFViewCtrl view) {
			this.ctrlRef = new WeakReference<>(view);
		}
	}

	/**
	 * Notifies the event listener of a custom event.
	 */
	public static final class CustomEventHandler extends Handler {

		/**
		 * Held weakly so that queued messages do not keep the view alive. If the view is gone,
		 * messages are dropped.
		 */
		public final WeakReference<PDFViewCtrl> ctrlRef;

		@Override
		public final void handleMessage(Message msg) {

			PDFViewCtrl ctrl = this.ctrlRef.get();
			if (ctrl != null) {
				ViewEventListener listener = ctrl.eventListener;
				if (listener != null) {
					// The custom event is always forwarded as null.
					listener.onCustomEvent(null);
				}
			}

		}

		public CustomEventHandler(PDFViewCtrl view) {
			ctrlRef = new WeakReference<>(view);
		}
	}

	/**
	 * Notifies the event listener that a single tap has been confirmed.
	 */
	public static final class SingleTapHandler extends Handler {

		public final WeakReference<PDFViewCtrl> ctrlRef;

		@Override
		public final void handleMessage(Message msg) {

			PDFViewCtrl ctrl = this.ctrlRef.get();
			if (ctrl != null) {
				ViewEventListener listener = ctrl.eventListener;
				if (listener != null) {
					listener.onPostSingleTapConfirmed();
				}
			}

		}

		public SingleTapHandler(PDFViewCtrl view) {
			ctrlRef = new WeakReference<>(view);
		}
	}

	public interface ViewCallback {
		void invoke();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (pdfDoc == null)
			return;

		// The flag records whether renderLock is still held. It is cleared right after the
		// explicit unlock below, so the finally block unlocks only when an exception escaped
		// first, and the lock is never released twice.
		boolean releaseLock = false;

		try {
			renderLock.lock();
			releaseLock = true;

			// When a page edge is reached, scroll coordinates are made relative to the current
			// page. The offset is refreshed only with the canvas cache enabled; otherwise the last
			// stored offset is reused.
			boolean isVerticalLayout = isVerticalLayout(presentationMode);
			int currentCanvasId = getCurCanvasId();
			int scrollX = getScrollX();
			int scrollY = getScrollY();
			if (isPageEdgeReached()) {
				if (isVerticalLayout) {
					if (isCanvasCacheEnabled)
						cachedVerticalOffset = getPageScrollOffset(currentCanvasId);
					scrollY -= cachedVerticalOffset;
				} else {
					if (isCanvasCacheEnabled)
						horizontalOffset = getPageScrollOffset(currentCanvasId);
					scrollX -= horizontalOffset;
				}
			}

			int renderingModel = mDocRenderer.getRenderMode();
			// In render mode 2, cached page rectangles are returned to the pool and removed, so
			// later passes cannot draw from them.
			if (renderingModel == 2) {
				docState.showProgress();
				// give the cached page rectangles back to the pool
				for (int pageNum : mPageIndices) {
					android.graphics.Rect pageRect = backBufferRects.get(pageNum, null);
					if (pageRect != null) {
						RectPool.getInstance().release(pageRect);
						backBufferRects.remove(pageNum);
					}
				}
			}

			if (!showPages()) {
				// Only one message 0 is queued at a time, so repeated draws do not flood the
				// handler.
				if (!isTakingSnapshot && !pageChangeHandler.hasMessages(0))
					pageChangeHandler.sendEmptyMessage(0);
			}

			int count = 0;
			TileManager.Tile tile = tileManager.getTile(currentCanvasId);

			if (tile == null && !isContinuousLayout(presentationMode)) {
				final int startIndex = getCurCanvasId();
				// request this tile so it gets rendered
				if (tileManager.getTile(startIndex) == null) {
					tileManager.requestTile(startIndex);
				}
				tile = tileManager.getTile(currentCanvasId);
			}

			if (tile != null) {
				// At most one tile is collected here, so count is 0 or 1.
				tileBuffers[count++] = tile;
			}

			boolean slidingLayout = false;
			// A sliding layout draws the current page plus its neighbours. Full-resolution tiles
			// are added only while the tile manager is not paused.
			if (pageLayout.isSliding()) {
				slidingLayout = true;
				int curPage = pageLayout.getSlidePage();

				if (pageLayout.useVisiblePage()) {
					curPage = isVerticalLayout ? getCurrentPageNumber() : getPageAtCenter();
				}

				boolean drawn = drawThumbnailForCanvas(canvas, curPage, !isTakingSnapshot);
				if (!tileManager.isPaused())
					drawFullResTileForCanvas(canvas, curPage);

				if (pageLayout.canGoPrev(curPage, curPage)) {
					int previousPage = pageLayout.getPreviousPage(curPage);
					drawn |= drawThumbnailForCanvas(canvas, previousPage, !isTakingSnapshot);
					if (!tileManager.isPaused())
						drawFullResTileForCanvas(canvas, previousPage);
				}

				if (pageLayout.canGoNext(curPage, curPage)) {
					int nextPage = pageLayout.getNextPage(curPage);
					drawn |= drawThumbnailForCanvas(canvas, nextPage, !isTakingSnapshot);
					if (!tileManager.isPaused())
						drawFullResTileForCanvas(canvas, nextPage);
				}
				// If no thumbnail was drawn for any of the up to three pages, the document state
				// is told that none was drawn.
				if (!drawn)
					DownloadManager.setThumbnailDrawn(docState, false);
			}

			double[] rect;
			int i;
			int dx = 0;
			int dy = 0;
			if (isPageEdgeReached()) {
				if (isVerticalLayout(presentationMode)) {
					if (isCanvasCacheEnabled)
						cachedVerticalOffset = getPageScrollOffset(currentCanvasId);
					dy = cachedVerticalOffset;
				} else {
					if (isCanvasCacheEnabled)
						horizontalOffset = getPageScrollOffset(currentCanvasId);
					dx = horizontalOffset;
				}
			}

			// Once laid out, all tiles are drawn, and the page rectangles are cleared so the loop
			// below rebuilds them from the current clip.
			if (isTakingSnapshot) {
				drawTiles(canvas, scrollX, scrollY, scrollX, scrollY, false);
				backBufferRects.clear();
			}

			// Render mode 1 skips the per-tile loop entirely and draws from thumbnails and the
			// back buffer instead.
			if (renderingModel == 1)
				count = 0;

			for (i = 0; i < count; i++) {
				tile = tileBuffers[i];
				boolean needThumbs = false;
				// Both a paused tile manager and a sliding layout skip per-page drawing. Because
				// the check below also requires !slidingLayout, only the paused case leads to a full
				// drawTiles call.
				if (!tileManager.isPaused() && !slidingLayout) {
					mClipRect.set(scrollX, scrollY, canvasWidth + scrollX, canvasHeight2 + scrollY);

					if (isTakingSnapshot) {
						// Once laid out, items are drawn shifted by the negative scroll, and this
						// replaces the page-edge offset computed above.
						dx = -scrollX;
						dy = -scrollY;
					}
					rect = getPageRects(mClipRect.left, mClipRect.top, mClipRect.right, mClipRect.bottom);

					// each page takes five values: page number, left, top, right, bottom
					int len = rect.length;
					// getPageRects returns five doubles per page: page number, left, top, right
					// and bottom. A page at index j therefore spans rect[j] to rect[j + 4].
					for (int j = 0; j < len; j += 5) {
						int pageNum = (int) rect[j];
						// Adding 0.5 before the int cast rounds non-negative coordinates to the
						// nearest pixel, e.g. 10.4 gives 10 and 10.6 gives 11.
						mTempRect.set(
								(int) (rect[j + 1] + 0.5),
								(int) (rect[j + 2] + 0.5),
								(int) (rect[j + 3] + 0.5),
								(int) (rect[j + 4] + 0.5));
						clipBounds.set(mTempRect);

						if (mTempRect.intersect(mClipRect)) {
							// This converts the visible part of the page into page-local
							// coordinates. For a page whose left edge is at 100 and a clip whose
							// left edge is at 150, the bounds start at 50.
							mBoundsRect.set(
									mTempRect.left - clipBounds.left,
									mTempRect.top - clipBounds.top,
									mTempRect.right - clipBounds.left,
									mTempRect.bottom - clipBounds.top);

							int visibleArea = mTempRect.width() * mTempRect.height();
							int intersectArea = 0;

							for (Tile item : tileManager.getItems(pageNum, 0)) {
								mVisibleRect.set(item.x, item.y, item.width + item.x, item.height + item.y);
								if (mVisibleRect.intersect(mBoundsRect)) {
									intersectArea = mVisibleRect.width() * mVisibleRect.height() + intersectArea;
									drawPageItem(canvas, item, dx, dy);
								}
							}
							for (Tile item : tileManager.getOverlayItems(pageNum)) {
								mVisibleRect.set(item.x, item.y, item.width + item.x, item.height + item.y);
								if (!mPendingObjects.contains(item.id))
									drawPageItem(canvas, item, dx, dy);
							}
							// If the tile items cover less area than the visible part of the page,
							// the page still has gaps and a full drawTiles pass is needed.
							// Otherwise, once laid out, the page's position relative to the clip
							// is cached for the back-buffer pass.
							if (visibleArea > intersectArea) {
								needThumbs = true;
							} else if (isTakingSnapshot) {
								// This rectangle comes from the shared pool and is handed back in
								// render mode 2 above.
								android.graphics.Rect cachedRect = RectPool.getInstance().acquire();
								cachedRect.set(
										clipBounds.left - mClipRect.left,
										clipBounds.top - mClipRect.top,
										clipBounds.right - mClipRect.left,
										clipBounds.bottom - mClipRect.top);
								backBufferRects.put(pageNum, cachedRect);
							}
						}
					}
				} else {
					needThumbs = true;
				}
				if (!isTakingSnapshot && needThumbs && !slidingLayout) {
					drawTiles(canvas, scrollX, scrollY, scrollX, scrollY, true);
				}
			}

			if (tile == null) {
				drawTiles(canvas, scrollX, scrollY, scrollX, scrollY, false);
			}

			if (!isTakingSnapshot) {
				if (renderingModel == 1) {
					// renderLock2 is taken again further down while it is already held here, so it
					// must be a reentrant lock.
					renderLock2.lock();
					try {
						pagePaint.setFilterBitmap(true);
						SparseArray<RectF> vpRects = mDocRenderer.getVisiblePageRects();
						for (int i1 = 0; i1 < vpRects.size(); i1++) {
							int page = mDocRenderer.getVisiblePageRects().keyAt(i1);
							dstRectF.set(vpRects.get(page));
							Bitmap thumb = getRotatedThumbnail(page, thumbMargins);
							if (thumb != null)
								canvas.drawBitmap(thumb, null, dstRectF, pagePaint);
							else
								canvas.drawRect(dstRectF.left, dstRectF.top, dstRectF.right, dstRectF.bottom, pagePaint);

							android.graphics.Rect pageRect = backBufferRects.get(page);
							if (pageRect != null) {
								backBufferSrcRect.set(pageRect);

								// CENTER keeps the aspect ratio while mapping the cached
								// back-buffer region onto the page's on-screen rectangle.
								pageMatrix.setRectToRect(backBufferSrcRect, dstRectF, Matrix.ScaleToFit.CENTER);
								canvas.save();
								try {
									canvas.clipRect(dstRectF.left, dstRectF.top, dstRectF.right, dstRectF.bottom);
									renderLock2.lock();
									try {
										if (backBuffer != null)
											canvas.drawBitmap(backBuffer, pageMatrix, pagePaint);
									} finally {
										renderLock2.unlock();
									}
									if (debugEnabled) {
										Paint paint2 = borderPaint;
										// The debug border colour cycles through four paints by
										// page number modulo 4.
										if (page % 4 == 1)
											paint2 = borderPaint2;
										if (page % 4 == 2)
											paint2 = borderPaintTwo;
										if (page % 4 == 3)
											paint2 = backgroundPaint2;
										canvas.drawRect(dstRectF, paint2);
									}
								} finally {
									canvas.restore();
								}
							}
						}
						pagePaint.setFilterBitmap(false);

						// In render mode 1 every draw invalidates the view again, so redrawing
						// continues for as long as this mode is active.
						invalidateView();
					} finally {
						renderLock2.unlock();
					}
				} else {
					if (doubleTapZoomPending) {
						doubleTapZoomPending = false;
						if (eventListener != null)
							eventListener.onDoubleTapZoomAnimationEnd();
					}

					renderLock2.lock();
					try {
						if (backBuffer != null && backBufferRects.size() > 0) {

							int scrollX2 = getScrollX();
							int scrollY2 = getScrollY();
							RectF rectF = new RectF(scrollX2, scrollY2, canvasWidth + scrollX2, canvasHeight2 + scrollY2);

							int offsetX = 0;
							int offsetY = 0;
							boolean pagesVisible = true;

							if (isPageEdgeReached()) {
								if (isVerticalLayout(presentationMode)) {
									offsetY = getPageScrollOffset(currentPage3);
								} else {
									offsetX = getPageScrollOffset(currentPage3);
								}
								// At a page edge the back buffer is drawn only if the shifted
								// tiling area still intersects the viewport.
								pagesVisible = RectF.intersects(new RectF(offsetX, offsetY, tilingWidth + offsetX, tilingHeight + offsetY), rectF);
							}

							if (pagesVisible) {
								int lastY = 0, lastX = 0;
								// While sliding, shifting, scaling or settling, the layout offset
								// is subtracted so cached pages follow the animated position. With
								// the canvas cache enabled, the offset is made relative to the
								// page scroll offset.
								if (slidingLayout && (isCanvasCacheEnabled || pageLayout.isShifting() || pageLayout.isScaling() || pageLayout.isSettling())) {
									lastX = pageLayout.getOffsetX() - (isCanvasCacheEnabled ? offsetX : 0);
									lastY = pageLayout.getOffsetY() - (isCanvasCacheEnabled ? offsetY : 0);
								}

								// Page rectangles are queried in unshifted coordinates, and the
								// offset is added back when building dstRect.
								int left = scrollX2 - offsetX;
								int top = scrollY2 - offsetY;
								rect = getPageRects(left, top, left + canvasWidth, top + canvasHeight2);
								if (rect != null) {
									boolean drawn = false;
									int len = rect.length;
									for (int j = 0; j < len; j += 5) {
										int pageNum = (int) rect[j];
										android.graphics.Rect pageRect = backBufferRects.get(pageNum);
										if (pageRect != null) {
											mDrawRect.set(pageRect.left, pageRect.top, pageRect.right, pageRect.bottom);
											dstRect.set((float) rect[j + 1] + offsetX - lastX, (float) rect[j + 2] + offsetY - lastY, (float) rect[j + 3] + offsetX - lastX, (float) rect[j + 4] + offsetY - lastY);
											pageMatrix.setRectToRect(mDrawRect, dstRect, Matrix.ScaleToFit.CENTER);
											canvas.save();
											try {
												if (isPageEdgeReached()) {
													if (!dstRect.intersect(new RectF(offsetX, offsetY, offsetX + tilingWidth, offsetY + tilingHeight)))
														Log.e("DRAW", "these should intersect");
												}
												canvas.clipRect(dstRect.left, dstRect.top, dstRect.right, dstRect.bottom);
												renderLock2.lock();
												try {
													if (backBuffer != null)
														canvas.drawBitmap(backBuffer, pageMatrix, pagePaint);
												} finally {
													renderLock2.unlock();
												}
												if (debugEnabled) {
													Paint paint2 = borderPaint;
													if (pageNum % 4 == 1)
														paint2 = borderPaint2;
													if (pageNum % 4 == 2)
														paint2 = borderPaintTwo;
													if (pageNum % 4 == 3)
														paint2 = backgroundPaint2;
													canvas.drawRect(dstRect, paint2);
												}
											} finally {
												canvas.restore();
											}
											drawn |= RectF.intersects(rectF, dstRect);
										}
									}
									// nothing cached is on screen any more
									if (!drawn) {
										backBufferRects.clear();
									}
								}
							}
						}
					} finally {
						renderLock2.unlock();
					}
				}
			}

			// Edge effects are drawn only for non-continuous layouts. The scrolling axis passes
			// the live scroll value and the other axis passes the stored edge offset. A true
			// result keeps invalidating so the effect can animate.
			if (edgeEffectsEnabled && !isContinuousLayout(presentationMode)) {
				boolean onDrawEdge = false;
				if (eventListener != null) {
					if (isVerticalLayout(presentationMode)) {
						onDrawEdge = eventListener.onDrawEdgeEffects(canvas, getScrollX(), edgeOffsetY);
					} else {
						onDrawEdge = eventListener.onDrawEdgeEffects(canvas, edgeOffsetX, getScrollY());
					}
				}
				if (onDrawEdge)
					invalidateView();
			}
			// renderLock is released before the listener's onDraw runs, so listener drawing never
			// happens while this lock is held.
			renderLock.unlock();
			releaseLock = false;

			if (eventListener != null && (!showPages() || isTakingSnapshot)) {
				boolean save = false;
				// Once laid out, the canvas is shifted by the negative scroll before the listener
				// draws, and it is restored afterwards.
				if (isTakingSnapshot) {
					canvas.save();
					canvas.translate(-getScrollX(), -getScrollY());
					save = true;
				}
				eventListener.onDraw(canvas, inverseMatrix);
				if (save)
					canvas.restore();
			}
		} catch(Exception ex){
			// Exceptions are swallowed so a failed frame does not crash drawing. Only exceptions
			// with a message are logged.
			if (ex.getMessage() != null) {
				if (debugLogging)
					logWrapper(4, "OnDraw Error: " + ex.getMessage(), getCallerLine(true));
				else
					Log.e("PDFNet", "onDraw Error: " + ex.getMessage());
			}
		} finally {
			if (releaseLock) {
				renderLock.unlock();
			}
		}

	}
    public boolean scaleBegan;
    public float currentZoom2;
    public float maxZoom2;
    public int touchState;
    public float lastScaleSpan;
    public boolean isFlinging3;
    public boolean mIsPanningTemp;
    public boolean controlReadyNotified;
    public boolean docChanged;
    public int renderState;
    public boolean fitPageCriteriaOverridden;
    public int lastRenderedPage;
    public boolean forceTileLayout;
    public OverScroller overScroller;
    public Matrix viewMatrix;
    public boolean needsForcePageSize;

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
        if (canvasWidth != layoutWidth || canvasHeight2 != layoutHeight || pdfDoc == null || docChanged || isDrawing) {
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
                if (docChanged) {
                    docChanged = false;
                    setPagePresentationMode(presentationMode);
                    setPageViewMode(currentViewMode);
                    scrollTo(0, 0);

                    fitZoom = applyMinZoomRatio(currentFitZoom = getRefZoomOrCurrent());
                    currentZoom = applyMinZoomRatio(fitZoomX = getRefZoomForFit());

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
                callbackHandler.removeMessages(0);
                callbackHandler.sendEmptyMessage(0);
            }
            return;
        }

        if (changed && pdfDoc != null && viewMode == ZoomMode.RELATIVE) {
            double oldZoom = getZoom();
            fitZoom = applyMinZoomRatio(currentFitZoom = getRefZoomOrCurrent());
            currentZoom = applyMinZoomRatio(fitZoomX = getRefZoomForFit());
            // Limits are the stored ratios times the current reference zoom. For example, a min
            // ratio of 0.5 and a reference zoom of 2.0 give a lower bound of 1.0. The reference
            // zoom used depends on isCanvasCacheEnabled.
            double minZoom, maxZoom;
            boolean cacheEnabled = isCanvasCacheEnabled;
            if (cacheEnabled) {
                minZoom = this.minZoom * fitZoomX;
                maxZoom = this.maxZoom * currentZoom;
            } else {
                minZoom = this.minZoom * currentFitZoom;
                maxZoom = this.maxZoom * fitZoom;
            }
            // If the old zoom falls below the new lower bound, the view snaps back to a fit mode.
            // Which fit mode is used depends on the cache setting.
            if (oldZoom < minZoom) {
                if (cacheEnabled) {
                    if (preferredViewMode == ZoomMode2.FIT_PAGE || preferredViewMode == ZoomMode2.FIT_WIDTH || preferredViewMode == ZoomMode2.FIT_HEIGHT) {
                        setPageViewModeAnimated(preferredViewMode, layoutWidth / 2, layoutHeight / 2, false);
                        setPageViewMode(ZoomMode2.ZOOM);
                    }
                } else {
                    if (currentViewMode == ZoomMode2.FIT_PAGE || currentViewMode == ZoomMode2.FIT_WIDTH || currentViewMode == ZoomMode2.FIT_HEIGHT) {
                        setPageViewModeAnimated(currentViewMode, layoutWidth / 2, layoutHeight / 2, false);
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
            callbackHandler.removeMessages(0);
            callbackHandler.sendEmptyMessage(0);
            // onControlReady fires only once, on the first layout with a nonzero size and a
            // document. controlReadyNotified latches it.
            if (eventListener != null && !controlReadyNotified) {
                controlReadyNotified = true;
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
        if (!interactionEnabled) {
            return true;
        }

        // deliver pending messages right away
        if (singleTapHandler.hasMessages(0)) {
            singleTapHandler.removeMessages(0);
            singleTapHandler.dispatchMessage(singleTapHandler.obtainMessage(0));
        }

        if (customEventHandler.hasMessages(0)) {
            customEventHandler.removeMessages(0);
            customEventHandler.dispatchMessage(customEventHandler.obtainMessage(0));
        }

        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS && !stylusScaleEnabled) {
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
        scaleBegan = false;
        boolean creatingAnnot = eventListener != null && eventListener.isCreatingAnnotation();
        // Quick scale is turned off while an annotation is being created, so a double-tap-and-drag
        // is not taken as a zoom.
        scaleDetector.setQuickScaleEnabled(quickScaleEnabled && !creatingAnnot);
        if (event.getAction() == MotionEvent.ACTION_MOVE && lastTouchPoint2 != null) {
            // Records whether the finger is now above the last stored touch point.
            if (event.getY() < lastTouchPoint2.y) {
                zoomingIn = true;
                if (debugEnabled) {
                    Log.d(TAG, "scale: ABOVE");
                }
            } else {
                zoomingIn = false;
                if (debugEnabled) {
                    Log.d(TAG, "scale: BELOW");
                }
            }

        }
        scaleDetector.setStylusScaleEnabled(stylusScaleEnabled);
        boolean scaleHandled = scaleDetector.onTouchEvent(event);

        // schedule the long press on down, cancel it on up or when the gesture was handled
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            longPressHandler.removeMessages(1);
            // Keeps its own copy of the down event, because the framework reuses the passed event
            // after this call returns.
            lastDownEvent = MotionEvent.obtain(event);
            longPressHandler.sendEmptyMessageAtTime(1, event.getDownTime() + 500);
        } else if (event.getAction() == MotionEvent.ACTION_UP || handledEvent || scaleBegan) {
            longPressHandler.removeMessages(1);
        }

        handledEvent |= scaleHandled;

        // The order of these checks decides the gesture reported on release. Scrolling wins over
        // pinch, and pinch needs both pinchInProgress and scaleEnded. A pending double tap then wins over
        // a fling, and anything else is reported as OTHER.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mRenderFlags = 0x04;
            if (touchScrolling) {
                onUpEvent(event, GestureType.SCROLLING);
                touchScrolling = false;
                pinchInProgress = false;
            } else if (pinchInProgress && scaleEnded) {
                onUpEvent(event, GestureType.PINCH);
                pinchInProgress = false;
            } else {
                GestureType gestureType = GestureType.OTHER;
                if (doubleTapPending) {
                    doubleTapPending = false;
                    gestureType = GestureType.DOUBLE_TAP;
                } else if (isFlinging) {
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
    public Rect getAnnotBounds(Annot annot, int pageNum) throws PDFNetException {
        Rect annotBounds = getAnnotScreenRect(annot, pageNum);
        // Convert screen coordinates to page coordinates.
        double[] points = convScreenPtToPagePt(annotBounds.c(), annotBounds.e(), pageNum);
        double dx1 = points[0];
        double dy1 = points[1];
        points = convScreenPtToPagePt(annotBounds.d(), annotBounds.f(), pageNum);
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
        int[] savedVisibility = null;

        // hide all children except video views while taking the snapshot
        if (cnt > 0) {
            savedVisibility = new int[cnt];
            for (int ii = 0; ii < cnt; ++ii) {
                final View v = getChildAt(ii);
                savedVisibility[ii] = v.getVisibility();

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
            isTakingSnapshot = true;
            draw(canvas);
            isTakingSnapshot = false;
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
            isTakingSnapshot = false;
            if (background != null) {
                setBackground(background);
            }

            // restore the children's visibility
            if (cnt > 0) {
                for (int ii = 0; ii < cnt; ++ii) {
                    final View v = getChildAt(ii);

                    if (!(v instanceof android.widget.VideoView)) {
                        v.setVisibility(savedVisibility[ii]);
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
        if (scroller.isFinished() && !touchScrolling && !showPages()) {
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
        if (!showPages()) {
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
        pageSlidingAnimationDuration = duration;
    }

    /**
     * Sets whether built-in page sliding is enabled.
     *
     * @param isEnabled Whether page sliding is enabled.
     */
    public void setBuiltInPageSlidingEnabled(boolean isEnabled) {
        builtInPageSlidingEnabled = isEnabled;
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
        if (builtInPageSlidingEnabled) {
            edgeEffectsEnabled = state;
        }
    }

    /**
     * Sets the threshold speed for built-in page sliding.
     *
     * @param threshold The threshold speed.
     */
    public void setBuiltInPageSlidingThreshSpeed(int threshold) {
        pageSlidingThreshSpeed = threshold;
    }

    /**
     * Sets the duration of the built-in zoom animation.
     *
     * @param duration The duration of the zoom animation.
     */
    public void setBuiltInZoomAnimationDuration(int duration) {
        zoomAnimationDuration = duration;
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
                appliedPageColor = Color.argb(Color.alpha(basePageColor), 255 - Color.red(basePageColor),
                        255 - Color.green(basePageColor), 255 - Color.blue(basePageColor));
                pagePaint.setColor(appliedPageColor);
            } else if (mode == 0) {
                appliedPageColor = basePageColor;
                pagePaint.setColor(basePageColor);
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
        debugTrace = isDebug;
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
        if (appliedPageColor != newColor) {
            // Channels are passed as signed bytes. Values above 127 wrap negative, but the bit
            // pattern of each channel is kept.
            SetDefaultPageColor(nativeCtrl, (byte) r, (byte) g, (byte) b);

            appliedPageColor = newColor;
            // Also updates basePageColor, so a later inversion in setColorPostProcessMode starts from
            // this color.
            basePageColor = newColor;
            pagePaint.setColor(newColor);

            refresh();
        }
    }

    public void setDirectionalLockEnabled(boolean isLocked) {
        directionalLockEnabled = isLocked;
    }

    /**
     * Sets the listener that will be notified of errors to report.
     *
     * @param errorReportListener The error report listener.
     */
    public void setErrorReportListener(StringListener errorReportListener) {
        this.errorReportListener = errorReportListener;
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
        interactionEnabled = isEnabled;
    }

    /**
     * Sets whether long presses are enabled.
     *
     * @param isEnabled Whether long presses are enabled.
     */
    public void setLongPressEnabled(boolean isEnabled) {
        longPressEnabled = isEnabled;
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
        fitZoom = applyMinZoomRatio(currentFitZoom);
        currentZoom = applyMinZoomRatio(fitZoomX);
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
        progressiveRendering = progressive;
    }

    /**
     * Sets whether quick scale is enabled.
     *
     * @param isEnabled Whether quick scale is enabled.
     */
    @TargetApi(19)
    public void setQuickScaleEnabled(boolean isEnabled) {
        quickScaleEnabled = isEnabled;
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
        stylusScaleEnabled = isEnabled;
    }

    public void setTextSearchListener(FindTextListener listener) {
        this.findTextOverlay =  listener;
    }

    public void setToolManager(ViewEventListener listener) {
        eventListener = listener;
        toolManager = listener;
    }

    /**
     * Sets the listener to know when document progress indictor should be shown or hidden.
     *
     * @param toolListener The listener which will be notified.
     */
    public void setUniversalDocumentProgressIndicatorListener(ToolListener toolListener) {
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

    public boolean stateChanged;
    public int currentPage2;

    public interface TextSearchListener {
    }


    /**
     * Page presentation modes.
     */
    public enum PagePresentationMode {
        SINGLE (1),

        SINGLE_CONT (2),

        FACING (3),

        FACING_CONT (4),

        FACING_COVER (5),

        FACING_COVER_CONT (6),

        SINGLE_VERT (7),

        FACING_VERT (8),

        FACING_COVER_VERT (9);

        public static SparseArray<PagePresentationMode> valueMap;

        final public int value;

        static {
            // The key is each mode's int value, not its ordinal, so fromValue(1) gives SINGLE.
            valueMap = new SparseArray<PagePresentationMode>(9);
            for (PagePresentationMode s : PagePresentationMode.values()) {
                valueMap.put(s.value, s);
            }
        }

        private PagePresentationMode(int value) {
            this.value = value;
        }

        /**
         * Creates a PagePresentationMode from value.
         *
         * @param value The int value of the PagePresentationMode type.
         * @return The corresponding PagePresentationMode.
         */
        public static PagePresentationMode fromValue(int value) {
            // Returns null for an unmapped value such as 0 or 10.
            return valueMap.get(value);
        }
    }

    /**
     * The possible search results.
     */
    public enum SearchResult {
        /**
         * Text not found.
         */
        NOT_FOUND(0),

        /**
         * Text found.
         */
        FOUND(1),

        /**
         * Search canceled.
         */
        CANCELED(-1),

        /**
         * Invalid search parameter.
         */
        INVALID_INPUT(2),
        ;

        SearchResult(int value) {

        }
    }

    
    /**
     * Returns the given page, or the page after it when the facing mode pairs it with the next one.
     */
    public final int getNextPageIndex(int pageIndex) {
        PagePresentationMode viewMode = getPagePresentationMode();
        // Facing modes move forward only when isEven(pageIndex) is false, so index 3 maps to 4.
        // Cover modes move forward only when it is true, so index 2 maps to 3. No bounds check is
        // made against the page count.
        if (viewMode == PagePresentationMode.FACING || viewMode == PagePresentationMode.FACING_VERT) {
            return isEven(pageIndex) ? pageIndex : (pageIndex + 1);
        } else if (viewMode == PagePresentationMode.FACING_COVER || viewMode == PagePresentationMode.FACING_COVER_VERT) {
            return isEven(pageIndex) ? (pageIndex + 1) : pageIndex;
        }
        return pageIndex;
    }

    //***** View listeners *****//

    /**
     * Adds a draw listener if it is not added yet.
     * @param listener a listener for drawing
     */
    public void addDrawListener(DrawListener listener) {
        // The list is created lazily and is null until the first listener is added.
        if (drawListeners == null) {
            drawListeners = new CopyOnWriteArrayList<>();
        }
        if (!drawListeners.contains(listener)) {
            drawListeners.add(listener);
        }
    }

    /**
     * Invalidate a view. Might be called in non-UI threads.
     */
    public final void invalidateView() {
    	// Posting lets non-UI threads request a redraw, which happens on the next animation frame.
    	postInvalidateOnAnimation();
    }

    /**
     * Adds a canvas size listener if it is not added yet.
     *
     * @param listener a listener for canvas size
     */
    public void addCanvasSizeListener(CanvasSizeListener listener) {
        // A plain ArrayList, created on first use. Duplicates are rejected by equals().
        if (canvasSizeListeners == null) {
            canvasSizeListeners = new ArrayList<>();
        }
        if (!canvasSizeListeners.contains(listener)) {
            canvasSizeListeners.add(listener);
        }
    }

    /**
     * Called when double tapping detected.
     *
     * @param e a motion event
     * @return always true
     */
    public boolean onDoubleTapEvent2(MotionEvent e) {
        // Set before the listener is consulted, so it stays set even when the listener consumes
        // the tap.
        doubleTapPending = true;
        if (eventListener != null && eventListener.onDoubleTap(e)) {
            return true;
        }
        if (pdfDoc == null) {
            return true;
        }
        // Rendering is cancelled before the zoom changes, so stale tiles are not finished at the
        // old scale.
        cancelRendering();
        // check whether the doc is in its reference zoom level
        double zoomLevel = getZoom();
        double refZoom = getRefZoomOrCurrent();
        // The tolerance is the float 0.01 widened to double. For example, zoom 1.5 against
        // reference 1.0 resets the view, while zoom 1.0 requests 2.0, which is then clamped.
        if (Math.abs(zoomLevel - refZoom) > 0.009999999776482582) {
            // zoom back to reference level and fit the page to the view
            applyPageViewMode(currentViewMode, true);
        } else {
            double zoom = clampZoom(zoomLevel * 2);
            zoomAtScreenPoint(e.getX(), e.getY(), zoom);
        }
        // Returns true on every path, including when no document is loaded.
        return true;
    }

    /**
     * Adds page change listener.
     *
     * @param listener an object to be notified
     */
    public void addPageChangeListener(PageChangeListener listener) {
        if (pageChangeListeners == null) {
            pageChangeListeners = new CopyOnWriteArrayList<>();
        }
        // Unlike the draw and canvas-size lists, this list has no contains check, so adding the
        // same listener twice stores it twice.
        pageChangeListeners.add(listener);
    }

    /**
     * Sets whether zooming in is enabled while adding annotations.
     *
     * @param enabled whether to enable zooming in
     */
    public void setZoomingInAddingAnnotationEnabled(boolean enabled) {
        // The flag is stored in zoomingInAddingAnnotationEnabled; any effect comes from code that reads that field.
        this.zoomingInAddingAnnotationEnabled = enabled;
    }

    /**
     * Sets whether to enable touch zooming.
     *
     * @param enabled whether to enable this forms of interaction
     */
    public void setZoomEnabled(boolean enabled) {
        // Only records the flag in hasPendingScroll; touch handling reads zoomEnabled, which this
        // leaves as it is.
        hasPendingScroll = enabled;
    }

    /**
     * Sets the vertical align for the page block.
     *
     * @param align the vertical align for the page
     */
    public void setVerticalAlign(int align) {
        SetVerticalAlign(nativeCtrl, align);
    }

    /**
     * 
     * @param pageNum page number
     * @return the selection object
     */
    public Selection getTextSelection(int pageNum) {
        // The native handle is wrapped as is. The second constructor argument is not stored by
        // Selection.
        final long nativeSelection = GetSelection(nativeCtrl, pageNum);
        return new Selection(nativeSelection, this);
    }

    public final double[] getPageRects(double x1, double y1, double x2, double y2) {
        // The rectangle is passed in the order x1, y1, x2, y2, and the native result array is
        // returned directly.
        return GetPageRects(nativeCtrl, x1, y1, x2, y2);
    }

    /**
     * Returns whether text selection exists.
     *
     * @return whether text selection exists
     */
    public boolean hasTextSelection() {
        return HasSelection(nativeCtrl);
    }
    public boolean mAnnotationsVisible;
    public int mBackgroundColor;
    public StateListener stateListener;
    public boolean pinchZoomScroll;
    public boolean mRotateWithText;
    public SparseIntArray savedScrollXByCanvas;
    public boolean reloadThumbs;
    public int freeTileId;
    public boolean preRenderingTiles;
    public int mMaxPages;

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

        public final PDFViewCtrl ctrl = PDFViewCtrl.this;

        // Page-slide state: a slide between pages runs while sliding is set; forward, backward
        // and bounce tell where it goes, slideDeltaX/Y how far it has moved.
        public boolean enabled = true;
        public boolean sliding;
        public boolean slideQueued;
        public boolean slideStarted;
        public boolean slideForward;
        public boolean slideBackward;
        public boolean slideBounce;
        public boolean flinging;
        public boolean atStart;
        public boolean atEnd;
        public boolean locked;
        public boolean snapped;
        public boolean snappedToPage;
        public boolean leftStartPage;
        public boolean movingRight;
        public boolean movingDown;
        public boolean useAbsoluteScroll;
        public boolean layoutDirty;
        public boolean restoreScroll;
        public boolean keepFacingZoom;
        public boolean hasCanvas;
        public boolean fitsView;
        public boolean isReady;
        public boolean isPending;
        public boolean isScrollPending;
        public boolean needsPageUpdate;
        public boolean reverseHorizontal;
        public boolean reverseVertical;
        public int currentPage;
        public int previousPage;
        public int shownPage;
        public int anchorPage;
        public int lastPage;
        public int currentCanvasId;
        public int lastCanvasId;
        public int slideDeltaX;
        public int slideDeltaY;
        public int slideOffset;
        public int scrollOffset;
        public int crossScrollOffset;
        public int lastScrollX;
        public int lastScrollY;
        public int scrollX;
        public int scrollY;
        public int settleX;
        public int settleY;
        public int anchorX;
        public int anchorY;
        public int offsetX;
        public int offsetY;
        public int flingStartX;
        public int flingStartY;
        public float downX;
        public float downY;
        public float lastX;
        public float lastY;
        public int accumulatedOffset;
        public float overscroll;
        public float snapThreshold;
        public float pageSpacing = defaultSpacing;

        public final boolean isSliding() {
            return sliding || navigating;
        }

        /** The page a slide renders at. */
        public final int getSlidePage() {
            return scrollPage;
        }

        /** While a canvas change is in flight the visible page comes from the scroll position. */
        public final boolean useVisiblePage() {
            return canvasOverride;
        }

        public final boolean isShifting() {
            return needsHorizontalFix || needsVerticalFix;
        }

        public final boolean isScaling() {
            return misaligned;
        }

        public final boolean isSettling() {
            return slideBounce;
        }

        public final int getOffsetX() {
            return savedScrollX;
        }

        public final int getOffsetY() {
            return savedScrollY;
        }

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
                double[] pageRects = getPageRectsForCtrl(ctrl, page);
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
                double[] pageRects = getPageRectsForCtrl(ctrl, page);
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
                    savedScrollY = (misaligned || isCanvasCacheEnabled) ? getScrollY() : 0;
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
                savedScrollXByCanvas.put(currentCanvasId, getHorizontalScroll());
                savedScrollYByCanvas.put(currentCanvasId, getVerticalScroll());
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
            if (isVerticalLayout(ctrl.presentationMode)) {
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
                } else if (!isVerticalLayout(ctrl.presentationMode)) {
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

            if (isVerticalLayout(ctrl.presentationMode)) {
                deltaY = targetScrollY - currentScrollY;
                if (duration < 0) {
                    // A negative duration means one scaled to the distance and capped at 1000 ms:
                    // 540px on a 1080px view with a 400 ms base gives 200 ms.
                    duration =
                            Math.min(1000, (int) (((float) Math.abs(deltaY)) / ctrl.getHeight() * scrollDuration));
                }
                zoomScroller.startScroll(0, currentScrollY, 0, deltaY, duration);
            } else {
                deltaX = targetScrollX - currentScrollX;
                if (duration < 0) {
                    duration =
                            Math.min(1000, (int) (((float) Math.abs(deltaX)) / ctrl.getWidth() * scrollDuration));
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

        public final boolean fling(float velocityX, float velocityY) {
            // A fling is taken at most once per reset; after it, further flings return false until
            // reset() runs again.
            if (!ready || handled) {
                return false;
            }

            if (eventListener != null) {
                eventListener.onReleaseEdgeEffects();
            }

            boolean ok = false;
            if (isVerticalLayout(ctrl.presentationMode)) {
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
                boolean verticalLayout = isVerticalLayout(ctrl.presentationMode);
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

            if (pageRectCache.get(page) != null) {
                return;
            }

            try {
                double[] pageRects = getPageRectsForCtrl(ctrl, page);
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
                    pageRectCache.put(page, pageRects);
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
    public ActionListener actionListener;
    public int pageSpacing;
    public float touchStartX;
    public float touchStartY;
    public float lastTouchX;
    public float lastTouchY;
    public int viewportWidth;
    public int viewportHeight;
    public float pinchStartDistance;
    public float pinchFocusX;
    public float pinchFocusY;
    public float pinchScale;
    public int layoutFlags;
    public boolean scrolling;
    public boolean zooming;
    public boolean rightToLeft;
    public boolean pageBorderVisible;
    public boolean fling;
    public FindTextListener findTextOverlay;
    public boolean findInvalidInput;
    public StringListener errorReportListener;
    public ZoomMode zoomMode;
    public double defaultZoom;
    public int backgroundColor;
    public Paint shadowPaint;
    public Paint bitmapPaint;
    public Paint linePaint;
    public Matrix drawMatrix;
    public boolean pendingScroll;

    /**
     * Found text.
     */
    public class Selection {
        public long handle;

        public Selection(long handle, Object additional) {
            this.handle = handle;
        }

        /**
         * Returns the text of this selection.
         *
         * @return Returns the text of this selection.
         **/
        public String getText() {
            // Each call goes back to the native selection handle; the text is not cached.
            return SelectionGetAsUnicode(handle);
        }

        /**
         * Returns a convex quadrilateral for each line of highlighted text of this selection.
         *
         * @return Returns a convex quadrilateral for each line of highlighted text of this selection.
         **/
        public double[] getQuads() {
            return SelectionGetQuads(handle);
        }
    }

    /**
     * Download Event Handler
     */
    public static final class DownloadEventHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public DownloadEventHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            if (!(msg.obj instanceof Vector)) {
                return;
            }
            Vector data = (Vector) (msg.obj);
            int eventTypeInt = (Integer) data.elementAt(0);
            // Values with no matching RequestType give null. A null type fails every branch below,
            // is never forwarded to listeners, and can still schedule a render.
            RequestType eventType = RequestType.byValue.get(eventTypeInt);
            Long handle = (Long) data.elementAt(1);
            Integer pageIdx = (Integer) data.elementAt(2);
            Integer totalPages = (Integer) data.elementAt(3);
            String converturl = (String) (data.elementAt(4));
            int sequence = (Integer) data.elementAt(5);

            // Events whose sequence number differs from downloadSequence belong to an earlier
            // request. They are dropped here, before any state or listener is touched.
            if (sequence != ctrl.downloadSequence) {
                Log.i("UNIVERSAL", "Got Event for conversion but sequence number doesn't match");
                return;
            }

            // FAILED skips the document identity check, so a failure is still reported after the
            // handle stopped matching. Any exception from the native check counts as a mismatch
            // and drops the event.
            if (eventType != RequestType.FAILED) {
                boolean isCorrect = false;
                try {
                    isCorrect = DownloaderIsCorrectDoc(ctrl.nativeCtrl, handle);
                } catch(Exception e) {
                    isCorrect = false;
                }

                if (!isCorrect) {
                    return;
                }
            }

            if (eventType == RequestType.PAGE) {
                ctrl.docState.queue.add(new DownloadManager.PageRequest(handle, pageIdx, totalPages));
                // Pages are only applied right away when no layout is pending and nothing is
                // loading. Otherwise they stay in the queue.
                if (!ctrl.pageLayout.isPending && !ctrl.isFlinging) {
                    ctrl.docState.processQueue();
                }
                // The count only advances outside conversion mode and is capped at downloadPageCount. With
                // downloadPageCount 10, an eleventh PAGE event leaves downloadedPages at 10. While
                // downloadPageCount is still 0, the count stays 0.
                if (ctrl.docState.conversion == null) {
                    ctrl.downloadedPages++;
                    if (ctrl.downloadedPages > ctrl.downloadPageCount) {
                        ctrl.downloadedPages = ctrl.downloadPageCount;
                    }
                }
            } else if (eventType == RequestType.THUMB) {
                try {
                    DownloaderUpdateThumb(ctrl.nativeCtrl, handle, pageIdx, totalPages);
                } catch (Exception e) {
                }
            } else if (eventType == RequestType.OUTLINE) {
                try {
                    DownloaderUpdateOutline(ctrl.nativeCtrl, handle);
                } catch (Exception e) {
                }
            } else if (eventType == RequestType.FINISHED) {
                // The handle is stored even when finishing is deferred because a layout is pending
                // or a load is running.
                ctrl.docState.downloadId = handle;
                if (!ctrl.pageLayout.isPending && !ctrl.isFlinging) {
                    ctrl.docState.finishDownload();
                }
            } else if (eventType == RequestType.FAILED) {
                // In conversion mode a failure reaches DocumentEventListeners here. Outside it,
                // the failure goes through the generic forwarding below instead.
                if (ctrl.docState.conversion != null) {
                    ctrl.docState.hideProgress();
                    if (ctrl.documentEventListeners != null) {
                        for (DocumentEventListener client : ctrl.documentEventListeners) {
                            client.onDownloadStatus(DownloadEvent.FAILED, 0);
                        }
                    }
                }
            } else if (eventType == RequestType.OPENED) {
                // The native side is told first. Then the existing document is reused, or the
                // handle is wrapped. setDocHelper must leave pdfDoc set; otherwise the exception
                // below is thrown. downloadPageCount is only updated when this succeeds.
                try {
                    DownloaderOpened(ctrl.nativeCtrl, handle);
                } catch (Exception e) {
                }
                try {
                    PDFDoc doc = ctrl.pdfDoc != null ? ctrl.pdfDoc : new PDFDoc(handle);
                    ctrl.setDocHelper(doc, true);

                    if (ctrl.pdfDoc == null) {
                        throw new PDFNetException("Unknown", 0L, "com.soldebex.pdf.PDFViewCtrl", "openURL()", "openURL(): unknow error, missing password?");
                    }

                    ctrl.downloadPageCount = ctrl.getPageCount();
                } catch (PDFNetException e) {
                    e.printStackTrace();
                }
            }

            // Only these two events end the opening phase. OPENED does not.
            if ((eventType == RequestType.FINISHED) || (eventType == RequestType.FAILED)) {
                ctrl.docOpening = false;
            }

            // Listener forwarding and render scheduling happen only outside conversion mode.
            // OPENED is never forwarded.
            if (ctrl.docState.conversion == null) {
                if (	(eventType == RequestType.PAGE) ||
                        (eventType == RequestType.FINISHED) ||
                        (eventType == RequestType.NAMED_DESTS) ||
                        (eventType == RequestType.THUMB) ||
                        (eventType == RequestType.OUTLINE) ||
                        (eventType == RequestType.FAILED)) {

                    if (ctrl.downloadEventListeners != null) {
                        for (DocumentDownloadListener client : ctrl.downloadEventListeners) {
                            client.onDownloadEvent(eventType, pageIdx, ctrl.downloadedPages, ctrl.downloadPageCount, converturl);
                        }
                    }

                    if (ctrl.eventListener != null) {
                        ctrl.eventListener.onDocumentDownloadEvent(eventType, pageIdx, ctrl.downloadedPages, ctrl.downloadPageCount, converturl);
                    }
                }

                // Coalesces renders so that at most one message 0 is pending, sent 200 ms later. A
                // burst of page events causes one render. Message 0 does not trigger
                // onRenderingFinished.
                if (!ctrl.renderingFinishedHandler.hasMessages(0)) {
                    ctrl.renderingFinishedHandler.sendEmptyMessageDelayed(0, 200);
                }
            }
        }
    }

    /**
     * String Message Handler
     */
    public static final class StringMessageHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public StringMessageHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            if (ctrl.errorReportListener != null) {
                // Expects a Vector with the result String at index 0.
                if (msg.obj instanceof Vector<?>) {
                    Vector<?> data = (Vector<?>) (msg.obj);
                    String result = (String) data.elementAt(0);
                    ctrl.errorReportListener.onStringResult(result);
                }
            }
        }
    }

    /**
     * Page Render Handler
     */
    public static final class PageRenderHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public PageRenderHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            if (ctrl.renderListeners != null) {
                // Expects a Vector of [Integer page, int[] rects, Integer count, Integer version].
                // The values are passed to listeners unchanged.
                if (msg.obj instanceof Vector<?>) {
                    Vector<?> data = (Vector<?>) (msg.obj);
                    int page = (Integer) data.elementAt(0);
                    int[] rectArr = (int[]) (data.elementAt(1));
                    int noOfRects = (Integer) data.elementAt(2);
                    int version = (Integer) data.elementAt(3);

                    for (RenderListener client : ctrl.renderListeners) {
                        client.onAreaChanged(page, rectArr, noOfRects, version);
                    }
                }
            }
        }
    }

    public static final class AnimationHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public AnimationHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            // Expects a Vector of [Boolean found, Selection]. The Selection is only read when
            // found is true.
            if (msg.obj instanceof Vector<?>) {
                Vector<?> data = (Vector<?>) (msg.obj);

                boolean found = (Boolean) data.elementAt(0);
                Selection selection = (Selection) data.elementAt(1);

                synchronized (ctrlRef.get()) {
                    ctrl.canvasBufferCount--;
                }
                // Stops the search thread and drops queued progress messages, so no progress
                // update arrives after the result.
                if(ctrl.findThread != null)
                    ctrl.findThread.interrupt();

                ctrl.findTextHandler.removeMessages(0);
                if (found) {
                    SelectBySelection(ctrl.nativeCtrl, selection.handle);

                    // Scroll ranges are recomputed only for non-continuous layouts. The current
                    // scroll position is then re-applied so the view reflects the new selection.
                    if (!ctrl.isContinuousLayout(ctrl.presentationMode)) {
                        ctrl.updateScrollRanges();
                    }
                    ctrl.scrollTo(ctrl.getHorizontalScroll(), ctrl.getVerticalScroll());
                    ctrl.invalidate();
                    if (ctrl.findTextOverlay != null)
                        ((FindTextOverlay) ctrl.findTextOverlay).onFindTextEnd(FindTextResult.FOUND);
                } else {
                    boolean canceled, invalidInput;
                    // Both flags are read and reset together, so each applies to one search only.
                    // Cancel takes precedence over invalid input.
                    synchronized (this) {
                        canceled = ctrl.findCanceled;
                        ctrl.findCanceled = false;
                        invalidInput = ctrl.findInvalidInput;
                        ctrl.findInvalidInput = false;
                    }

                    if (ctrl.findTextOverlay != null) {
                        if (canceled) {
                            ((FindTextOverlay) ctrl.findTextOverlay).onFindTextEnd(FindTextResult.CANCELED);
                        } else if (invalidInput) {
                            ((FindTextOverlay) ctrl.findTextOverlay).onFindTextEnd(FindTextResult.INVALID_INPUT);
                        } else {
                            ((FindTextOverlay) ctrl.findTextOverlay).onFindTextEnd(FindTextResult.NOT_FOUND);
                        }
                    }
                }
            }
        }
    }


    public static final class PageChangeHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public PageChangeHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            if (ctrl.pageChangeListeners != null) {
                ctrl.currentPageSnapshot = ctrl.getCurrentPage();
                int oldPage = ctrl.lastRenderedPage;
                // Nothing is reported while the page is unchanged and the state is ONGOING or
                // SILENT.
                if (oldPage == ctrl.currentPageSnapshot && ctrl.scrollState != PageLayout.BEGIN && ctrl.scrollState != PageLayout.END)
                    return;

                // A page change seen while SILENT is promoted to END. A jump outside a scroll then
                // produces exactly one END callback.
                if (oldPage != ctrl.currentPageSnapshot && ctrl.scrollState == PageLayout.SILENT) {
                    ctrl.scrollState = PageLayout.END;
                }
                // Updated before the callbacks run, so a listener that posts another message sees
                // the new page as the old one.
                ctrl.lastRenderedPage = ctrl.currentPageSnapshot;
                // Cycle: BEGIN reports the old page twice and moves to ONGOING, ONGOING reports
                // old to new, and END reports the current page twice and returns to SILENT.
                // Example: BEGIN on page 3 gives (3,3,BEGIN); moving to 4 gives (3,4,ONGOING); END
                // gives (4,4,END).
                if (ctrl.scrollState == PageLayout.BEGIN) {
                    for (PageChangeListener client : ctrl.pageChangeListeners) {
                        client.onPageChanged(oldPage, oldPage, PageLayout.BEGIN);
                    }
                    ctrl.scrollState = PageLayout.ONGOING;
                } else if (ctrl.scrollState == PageLayout.ONGOING) {
                    for (PageChangeListener client : ctrl.pageChangeListeners) {
                        client.onPageChanged(oldPage, ctrl.currentPageSnapshot, PageLayout.ONGOING);
                    }
                } else if (ctrl.scrollState == PageLayout.END) {
                    ctrl.scrollState = PageLayout.SILENT;
                    for (PageChangeListener client : ctrl.pageChangeListeners) {
                        client.onPageChanged(ctrl.currentPageSnapshot, ctrl.currentPageSnapshot, PageLayout.END);
                    }
                }

            }
        }
    }

    public static final class CallbackHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public CallbackHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            // The flag is cleared before the loop, so each layout change notifies draw listeners
            // once. Progress is shown on every message regardless.
            if (ctrl.drawListeners != null && ctrl.hasLayoutChanged) {
                ctrl.hasLayoutChanged = false;
                for (DrawListener client : ctrl.drawListeners) {
                    client.refresh();
                }
            }
            ctrl.docState.showProgress();
        }
    }

    /**
     * Interface definition for a callback to be invoked when the area is changed.
     */
    public interface RenderListener {

        void onAreaChanged(int page, int[] rects, int rectCount, int version);
    }

    /**
     * Updates view
     */
    public interface DrawListener {

        void refresh();
    }

    /**
     * Listener for find text progress and results.
     */
    public interface FindTextListener {
    }

    /**
     * Listener for form filling messages.
     */
    public interface FormFillListener {
    }

    /**
     * Interface definition for a callback to be invoked for page changed.
     */
    public interface PageChangeListener {

        void onPageChanged(int oldPage, int newPage, PageLayout scrollState);
    }

    /**
     * Specifies the status of a document download.
     */
    public enum DownloadEvent {

        /**
         * The download is finished.
         */
        FINISHED(0),

        /**
         * The download is in progress.
         */
        PROGRESS(1),

        /**
         * The download has failed.
         */
        FAILED(2);

        DownloadEvent(int value) {
        }
    }

    /**
     * The listener for the status of a document download.
     */
    public interface DocumentEventListener {

        void onDownloadStatus(DownloadEvent status, int pageNum);
    }

    /**
     * Callback used for listening to events that occur when a document is being loaded.
     */
    public interface DocumentDownloadListener {

        void onDownloadEvent(RequestType eventType, int pageIdx, int downloadedPages, int totalPages, String converturl);
    }

    /**
     * Result of a text search.
     */
    public enum FindTextResult {

        /**
         * End of the document is reached, and the pattern could not be found.
         */
        NOT_FOUND(0),

        /**
         * Pattern is found and selected.
         */

        FOUND(1),

        /**
         * User canceled the task.
         */

        CANCELED(-1),

        /**
         * Invalid input string.
         */
        INVALID_INPUT(2);

        FindTextResult(int value) {
        }
    }

    /**
     * attemptCount is kept for the life of the dialog. show() clears the text field but not the
     * count.
     */
    public final class PasswordDialog extends AlertDialog {
        public int attemptCount = 0;
        public PDFDoc pdfDoc = null;
        public EditText passwordInput;

        public PasswordDialog(Context context) {
            super(context);
            setTitle("Password");
            passwordInput = new EditText(context);
            final PasswordDialog dialog = this;
            passwordInput.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            passwordInput.setSingleLine();
            passwordInput
                    .setTransformationMethod(new PasswordTransformationMethod());
            passwordInput
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            // Enter, Done and IME_NULL all submit, so hardware keyboards and soft
                            // keyboards behave the same way.
                            if (actionId == EditorInfo.IME_NULL
                                    || actionId == EditorInfo.IME_ACTION_DONE
                                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                                confirmPassword(dialog);
                                return true;
                            }
                            return false;
                        }
                    });
            // The buttons exist only once the dialog is shown, so their width is changed here
            // rather than in the constructor.
            setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button positive = ((AlertDialog) dialog)
                            .getButton(AlertDialog.BUTTON_POSITIVE);

                    ViewGroup.LayoutParams params = positive
                            .getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    positive.setLayoutParams(params);

                    Button negative = ((AlertDialog) dialog)
                            .getButton(AlertDialog.BUTTON_NEGATIVE);

                    params = negative.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    negative.setLayoutParams(params);
                }
            });
            setView(passwordInput, 8, 8, 8, 8);
            setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            confirmPassword((PasswordDialog) dialog);
                        }

                    });
            setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }

                    });
        }

        public void confirmPassword(PasswordDialog dialog) {
            // Counts every submission, including empty input.
            dialog.attemptCount++;
            String password = dialog.passwordInput.getText().toString();
            try {
                if (dialog.pdfDoc != null) {
                    if (dialog.pdfDoc.m(password)) { // success
                        // Dismissed before the document is handed to the view.
                        dialog.dismiss();
                        dialog.getViewCtrl().setDocHelper(dialog.pdfDoc, false);

                    } else { // fail
                        // The field is cleared after each wrong entry. The dialog closes with a
                        // message on exactly the third failure.
                        dialog.passwordInput.setText("");

                        if (dialog.attemptCount == 3) {
                            dialog.dismiss();
                            Toast toast = Toast
                                    .makeText(dialog.getContext(),
                                            "Opening document failed - incorrect password.",
                                            Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                } else {
                    // Without a document there is nothing to check, so the dialog just closes.
                    dialog.dismiss();
                }
            } catch (Exception e) {
                // Any exception closes the dialog and shows a generic failure message.
                dialog.dismiss();
                Toast toast = Toast
                        .makeText(dialog.getContext(),
                                "Opening document failed - unknown reason.",
                                Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        @Override
        public final void show() {
            passwordInput.setText("");
            super.show();
        }

        private PDFViewCtrl getViewCtrl() {
            return PDFViewCtrl.this;
        }
    }
    public int layoutMode;

    public interface UpdateListener {
        void onUpdate();
    }

    public interface StateListener {}

    public interface PageRangeListener {
        void onPageRange(int type, int[] pages, int first, int last);
    }

    public interface TextListener {
        void onText(String text);
    }

    public enum DocumentLoadState {
        PAGE(0),
        THUMB(1),
        NAMED_DESTS(2),
        OUTLINE(3),
        FINISHED(4),
        FAILED(5),
        OPENED(6);

        public static SparseArray<DocumentLoadState> byValue;
        public final int value;

        static {
            // The lookup table maps the numeric codes 0 to 6 back to states.
            byValue = new SparseArray<>(7);
            for (DocumentLoadState state : values()) {
                byValue.put(state.value, state);
            }
        }

        DocumentLoadState(int value) {
            this.value = value;
        }
    }

    public enum PageViewMode {
        FIT_PAGE(0),
        FIT_WIDTH(1),
        FIT_HEIGHT(2),
        ZOOM(3),
        NOT_DEFINED(-1);

        public static SparseArray<PageViewMode> byValue;
        public final int value;

        static {
            byValue = new SparseArray<>(5);
            for (PageViewMode mode : values()) {
                byValue.put(mode.value, mode);
            }
        }

        PageViewMode(int value) {
            this.value = value;
        }

        /**
         * Returns null for any code with no matching mode, since the SparseArray lookup finds
         * nothing; -1 maps to NOT_DEFINED.
         */
        public static PageViewMode fromValue(int value) {
            return byValue.get(value);
        }
    }

    /**
     * Holds the view only weakly, so a queued message does not keep a discarded view alive; once
     * the view is collected the loop stops, because no further message is sent.
     */
    public static final class ProgressiveRenderHandler extends Handler {
        public final WeakReference<PDFViewCtrl> viewRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl view = viewRef.get();
            if (view == null) {
                return;
            }
            try {
                // Progressive passes run only while progressive rendering is on (progressiveRendering) and
                // the color post-process mode is 0; otherwise the message just re-arms the timer.
                if (view.progressiveRendering && view.getColorPostProcessMode() == 0) {
                    DoProgressiveRender(view.nativeCtrl);
                }
            } catch (Exception e) {
                // Ignored; the next scheduled message renders again.
            } catch (OutOfMemoryError oomError) {
                if (debugLogging) {
                    logWrapper(4, "progressive render ran out of memory", getCallerLine(true));
                } else {
                    Log.e("PDFNet", "progressive render ran out of memory");
                }
                // On OutOfMemoryError a full re-render is requested instead of retrying this pass.
                view.mLayoutHandler.requestRender();
            }
            // Re-arms itself after every message, including after an exception, so this runs as a
            // polling loop; the delay in milliseconds is taken from view.progressiveRenderDelay.
            sendEmptyMessageDelayed(0, view.progressiveRenderDelay);
        }

        public ProgressiveRenderHandler(PDFViewCtrl view) {
            viewRef = new WeakReference<>(view);
        }
    }

    public class RenderCallback {
        private static final int ANNOT_OPERATION_ANNOT_RENDERS_COMPLETE = 131;
        private static final int ANNOT_OPERATION_CLEAR_ALL_ANNOT_BITMAPS = 130;
        private static final int ANNOT_OPERATION_MULT_BLEND_ANNOT_BITMAP = 2;
        private static final int ANNOT_OPERATION_MULT_BLEND_ANNOT_VECTOR = 4;
        private static final int ANNOT_OPERATION_NORMAL_ANNOT_BITMAP = 1;
        private static final int ANNOT_OPERATION_NORMAL_ANNOT_VECTOR = 3;
        private static final int ANNOT_OPERATION_REINDEX_ANNOT_BITMAP = 132;
        private static final int ANNOT_OPERATION_REMOVE_ANNOT_BITMAP = 129;
        private static final int ANNOT_OPERATION_RESIZE_ANNOT_BITMAP = 128;
        private static final int TILE_TYPE_FINAL_RENDER = 0;
        private static final int TILE_TYPE_PROGRESSIVE_RENDER = 1;
        private static final int TILE_TYPE_OFFSCREEN_RENDER = 2;
        private static final int TILE_TYPE_LOW_RES_PREVIEW = 3;

        /**
         * Receives one rendered tile. Preview tiles go to the thumbnail cache; all other tiles go
         * to the tile manager under renderLock.
         */
        @SuppressLint("DefaultLocale")
        private void DeluxeCreateTileProc(PDFViewCtrl view, int[] data, int width, int height, int tileSize, int pgNum,
                                          long clip_x, long clip_y, int tileID, int tileX,
                                          int tileY, int renderId, int page_index, int progressiveIndex,
                                          int sequenceNo) {
            // While animating, every incoming tile is discarded before any bitmap is allocated.
            if (animating) {
                if (debugLogging) {
                    logWrapper(4, String.format("Ignore Tile %d due to out of memory", tileID), getCallerLine(false));
                } else {
                    Log.e("PDFNet", String.format("Ignore Tile %d due to out of memory", tileID));
                }
                return;
            }
            // While pages can be drawn directly, non-preview tiles for pages from currentPage2 to
            // lastVisiblePage are dropped; low-resolution previews always pass this check.
            if (showPages()) {
                if (progressiveIndex != TILE_TYPE_LOW_RES_PREVIEW) {
                    if (pgNum >= currentPage2 && pgNum <= lastVisiblePage) {
                        return;
                    }
                }
            }
            // An empty or null pixel buffer yields no bitmap; a render is requested so the tile is
            // produced again.
            if (data == null || data.length == 0) {
                if (debugLogging) {
                    logWrapper(4, String.format("Null buffer, will invoke purge memory", tileID), getCallerLine(false));
                } else {
                    Log.e("PDFNet", "not enough memory to allocate the bitmap");
                }
                mLayoutHandler.requestRender();
                return;
            }

            // A pooled bitmap is reused when one of this size is available, and the pixels are
            // copied in with a row stride of width. Otherwise a new ARGB_8888 bitmap is built
            // straight from the data.
            Bitmap bmp = BitmapPool.Holder.INSTANCE.getReusableBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (bmp == null) {
                try {
                    bmp = Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError oomError) {
                    if (debugLogging) {
                        logWrapper(4, "Can't create bitmap due to out of memory:" + tileID, getCallerLine(false));
                    } else {
                        Log.e("PDFNet", "Can't create bitmap due to out of memory:" + tileID);
                    }
                    mLayoutHandler.requestRender();
                    return;
                }
            } else {
                bmp.setPixels(data, 0, width, 0, 0, width, height);
            }

            Rect pageCropOnClient = null;
            Rect cropRect = null;
            if (progressiveIndex == TILE_TYPE_LOW_RES_PREVIEW) {
                // The flag makes sure docUnlockRead runs only if docLockRead succeeded. If reading
                // the page fails, the rectangles stay as empty Rects and the thumbnail is still
                // stored.
                boolean locked = false;
                try {
                    pageCropOnClient = new Rect();
                    cropRect = new Rect();
                    docLockRead();
                    locked = true;
                    Page pg = getDoc().f(pgNum);
                    pageCropOnClient = pg.f();
                    cropRect = pg.d(getPageBox());
                } catch (Exception ignored) {
                } finally {
                    if (locked) {
                        docUnlockRead();
                    }
                }
            }

            // Everything from here to the finally block below runs with renderLock held.
            renderLock.lock();

            if (PDFViewCtrl.debugEnabled) {
                Log.i("TILES", String.format("Got tile: page %d - id %d - sequence %d", pgNum, tileID, sequenceNo));
            }

            // The first tile that arrives initialises the sequence counter.
            TileManager tm = tileManager;
            if (!tm.sequenceInitialized) {
                tm.sequenceInitialized = true;
                // Storing one less than the first number makes that tile the next expected one; a
                // first tile with sequence 7 sets nextSequenceNo to 6.
                tm.nextSequenceNo = sequenceNo - 1;
            }

            try {
                if (progressiveIndex != TILE_TYPE_LOW_RES_PREVIEW) {
                    if (tileManager.renderBuckets.get(renderId) == null) {
                        // Recreate the render bucket if it was cleared before this tile arrived.
                        tileManager.createRenderBucket(renderId);
                    }
                    // Page tiles are added on layer 0; annotation tiles use layer 1.
                    tileManager.addPageTile(tileID, pgNum, clip_x, clip_y, tileX, tileY, width, height, bmp, null, sequenceNo, 0, false, -1);
                } else {
                    thumbManager.setThumbnail(pgNum, bmp, pageCropOnClient, cropRect);
                    if (PDFViewCtrl.debugEnabled) {
                        Log.d(TAG, "received thumbnails for page: " + pgNum);
                    }
                }
            } catch (Exception ex) {
                if (PDFViewCtrl.debugEnabled) {
                    ex.printStackTrace();
                }
            } catch (OutOfMemoryError oomErr) {
                if (debugLogging) {
                    logWrapper(4, "Will invoke purge memory when batch of tiles is done", getCallerLine(false));
                } else {
                    Log.e("PDFNet", "Will invoke purge memory when batch of tiles is done");
                }
                mLayoutHandler.requestRender();
            } finally {
                renderLock.unlock();
            }

            if (progressiveIndex == TILE_TYPE_LOW_RES_PREVIEW) {
                postInvalidate();
            } else {
                // Only page_index 0 updates the cached page rectangle and raises the
                // render-complete event.
                if (page_index == 0) {
                    // renderLock2 guards backBufferRects and mPageIndices, separately from the tile
                    // lock.
                    renderLock2.lock();
                    try {
                        isLayoutPending = true;
                        android.graphics.Rect old = backBufferRects.get(pgNum);
                        if (old != null) {
                            DocRenderer renderer = mDocRenderer;
                            if (renderer != null && !renderer.finished) {
                                // Tiles are still being rendered: keep the page number to check it later.
                                mPageIndices.add(pgNum);
                            } else {
                                // Otherwise release the page rectangle now.
                                RectPool.INSTANCE.recycle(old);
                                backBufferRects.remove(pgNum);
                                // Once no page rectangles are left, any deferred page numbers are
                                // stale and are dropped.
                                if (backBufferRects.size() == 0) {
                                    mPageIndices.clear();
                                }
                            }
                        }
                    } finally {
                        renderLock2.unlock();
                    }
                    if (progressiveIndex == TILE_TYPE_FINAL_RENDER) {
                        // Message 1 is sent only for final-render tiles; progressive and offscreen
                        // tiles just invalidate.
                        renderingFinishedHandler.sendEmptyMessage(1);
                    }
                    postInvalidate();
                }
            }
            // Diagnostics only. Bytes are divided by 0x100000, so 52428800 bytes logs as 50MB.
            if (debugLogging || debugEnabled) {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
                if (null != activityManager) {
                    activityManager.getMemoryInfo(mi);
                    if (debugLogging) {
                        logWrapper(1, "available memory size: " + (mi.availMem / 0x100000L) + "MB" + ", native heap allocated size: " + (Debug.getNativeHeapAllocatedSize() / 0x100000L) + "MB", getCallerLine(false));
                    }
                }

                if (debugEnabled) {
                    Log.v("MemorySize", "available memory size: " + (mi.availMem / 0x100000L) + "MB");
                    Log.v("MemorySize", "native heap allocated size: " + (Debug.getNativeHeapAllocatedSize() / 0x100000L) + "MB");
                }
            }

        }


        /**
         * Receives annotation bitmaps, vector data and control operations. Codes of 128 and above
         * are control operations and return before the animating and empty-buffer checks, so they
         * are applied even while animating.
         */
        @SuppressLint({"DefaultLocale"})
        private void AnnotBitmapProc(PDFViewCtrl view, int operation, int[] data, int width, int height, int div,
                                     int pgNum, int annotNum, long annot_key, long dstx, long dsty, int srcx, int srcy,
                                     int tile_id, int seq_number) {

            if (debugEnabled) {
                Log.d("annotlayer", "operation: " + operation);
                Log.d("annotlayer", String.format("w: %d, h: %d, pg: %d", width, height, pgNum));
                Log.d("annotlayer", String.format("annot_index %d, key %d, x: %d, y: %d, xOff: %d, yOff: %d", annotNum, annot_key, dstx, dsty, srcx, srcy));
            }

            if (operation == ANNOT_OPERATION_RESIZE_ANNOT_BITMAP) {
                // A resize from an earlier sequence has already been cancelled and is ignored.
                if (!tileManager.isCurrentSequence(seq_number)) {
                    // already canceled
                    return;
                }
                renderLock.lock();
                try {
                    tileManager.resizeTile(annot_key, pgNum, srcx, srcy, (int) dstx, (int) dsty, width, height);
                } catch (Exception ex) {
                    if (PDFViewCtrl.debugEnabled) {
                        ex.printStackTrace();
                    }
                } finally {
                    renderLock.unlock();
                }
                return;
            } else if (operation == ANNOT_OPERATION_REINDEX_ANNOT_BITMAP) {
                // Reindex requests from a superseded sequence are ignored in the same way.
                if (!tileManager.isCurrentSequence(seq_number)) {
                    // already canceled
                    return;
                }

                renderLock.lock();
                try {
                    TileManager tm = tileManager;
                    // A negative page or key means there is nothing to reindex.
                    if (pgNum >= 0 && annot_key >= 0L) {
                        Tile entry = tm.findTile(pgNum, annot_key, 1);
                        if (entry != null) {
                            // The width argument carries the new index for this operation.
                            entry.index = width;
                            // The entry is stored again under itself so the page's annotation map
                            // holds it with the new index.
                            tm.getPageTiles(pgNum, 1).tiles.put(entry, entry);
                        }
                    }
                } catch (Exception ex) {
                    if (PDFViewCtrl.debugEnabled) {
                        ex.printStackTrace();
                    }
                } finally {
                    renderLock.unlock();
                }
                return;
            } else if (operation == ANNOT_OPERATION_REMOVE_ANNOT_BITMAP) {
                // Removes a single annotation tile; -1 is passed for the tile id.
                removeTileProc(-1, annot_key, pgNum, seq_number, 1);
                return;
            } else if (operation == ANNOT_OPERATION_CLEAR_ALL_ANNOT_BITMAPS) {
                // Clear-all passes -1 for the key and the page as well as for the tile id.
                removeTileProc(-1, -1L, -1, seq_number, 1);
                return;
            } else if (operation == ANNOT_OPERATION_ANNOT_RENDERS_COMPLETE) {
                // Message 0 marks the end of an annotation batch, as message 1 does for page
                // tiles.
                renderingFinishedHandler.sendEmptyMessage(0);
                postInvalidate();
                return;
            }

            // From here on only drawing operations 1 to 4 remain, and they are dropped while
            // animating.
            if (animating) {
                if (debugLogging) {
                    logWrapper(4, String.format("Ignore annotation %d due to out of memory", annotNum), getCallerLine(false));
                } else {
                    Log.e("PDFNet", String.format("Ignore annotation %d due to out of memory", annotNum));
                }
                return;
            }

            // Unlike page tiles, there is no preview exemption here: visible-range pages are
            // always skipped while pages can be drawn directly.
            if (showPages()) {
                if (pgNum >= currentPage2 && pgNum <= lastVisiblePage) {
                    return;
                }
            }

            if (data == null || data.length == 0) {
                if (debugLogging) {
                    logWrapper(4, String.format("Null buffer, will invoke purge memory", annotNum), getCallerLine(false));
                } else {
                    Log.e("PDFNet", "not enough memory to allocate the bitmap");
                }
                mLayoutHandler.requestRender();
                return;
            }

            Bitmap blitBmp = null;
            AnnotTile annotTile = null;
            // Bitmap operations copy the pixels into a pooled or new bitmap, following the same
            // rules as page tiles.
            if (operation == ANNOT_OPERATION_NORMAL_ANNOT_BITMAP || operation == ANNOT_OPERATION_MULT_BLEND_ANNOT_BITMAP) {
                blitBmp = BitmapPool.Holder.INSTANCE.getReusableBitmap(width, height, Bitmap.Config.ARGB_8888);
                if (blitBmp == null) {
                    try {
                        blitBmp = Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError oomError) {
                        if (debugLogging) {
                            logWrapper(4, "Can't create bitmap due to out of memory:" + annotNum, getCallerLine(false));
                        } else {
                            Log.e("PDFNet", "Can't create bitmap due to out of memory:" + annotNum);
                        }
                        mLayoutHandler.requestRender();
                        return;
                    }
                } else {
                    blitBmp.setPixels(data, 0, width, 0, 0, width, height);
                }

                annotTile = new AnnotTile(blitBmp);
                // The bounds span the source offset plus the size; srcx 10 and width 40 give left
                // 10 and right 50.
                annotTile.bounds = new android.graphics.Rect((int) (srcx + 0.5), (int) (srcy + 0.5), (int) (srcx + width + 0.5), (int) (srcy + height + 0.5));
            } else if (operation == ANNOT_OPERATION_NORMAL_ANNOT_VECTOR || operation == ANNOT_OPERATION_MULT_BLEND_ANNOT_VECTOR) {
                // Vector operations keep the raw data, and here srcx and srcy act as extents from
                // the destination. For example, dstx 100 and srcx 30 give left 100 and right 130.
                annotTile = new AnnotTile(data);
                annotTile.setMultiplyBlend(operation == ANNOT_OPERATION_MULT_BLEND_ANNOT_VECTOR);
                annotTile.bounds = new android.graphics.Rect((int) dstx, (int) dsty, (int) (srcx + dstx), (int) (srcy + dsty));
            }

            renderLock.lock();

            if (PDFViewCtrl.debugEnabled) {
                Log.i("annotlayer", String.format("Got tile: page %d - index %d - sequence %d", pgNum, annotNum, seq_number));
            }

            try {
                Log.d("annotlayer", "addTile core w: " + width + " h:" + height);
                // Multiply blending applies to operations 2 and 4 only.
                boolean isMultiplyDraw = (operation == ANNOT_OPERATION_MULT_BLEND_ANNOT_BITMAP || operation == ANNOT_OPERATION_MULT_BLEND_ANNOT_VECTOR);
                tileManager.addAnnotTile(annot_key, pgNum, srcx, srcy, (int) dstx, (int) dsty, width, height, blitBmp, annotTile, seq_number, 1, isMultiplyDraw, annotNum);
            } catch (Exception ex) {
                if (PDFViewCtrl.debugEnabled) {
                    ex.printStackTrace();
                }
            } catch (OutOfMemoryError oomErr) {
                if (debugLogging) {
                    logWrapper(4, "Will invoke purge memory when batch of tiles is done", getCallerLine(false));
                } else {
                    Log.e("PDFNet", "Will invoke purge memory when batch of tiles is done");
                }
                mLayoutHandler.requestRender();
            } finally {
                renderLock.unlock();
            }

            // The listener is notified even if adding the tile failed above.
            ViewEventListener listener = eventListener;
            if (listener != null) {
                listener.onAnnotPainterUpdated(pgNum, annot_key, AnnotTile.boundsOf(annotTile));
            }
        }


        private void DoActionCompletedCallback(final PDFViewCtrl ctrl, final long handle) {
            Thread.yield();
            final Action action = new Action(handle, null);
            final Vector<Object> v = new Vector<>();
            final Message message = new Message();
            // The payload is a vector holding a single Action built from the native handle.
            message.setTarget(actionCompletedHandler);
            v.add(action);
            message.obj = v;
            message.sendToTarget();
        }

        private void ErrorReportProcCallback(final String message) {
            Thread.yield();
            final Message error = new Message();
            error.setTarget(stringMessageHandler);
            final Vector<Object> v = new Vector<>();
            v.add(message);
            error.obj = v;
            error.sendToTarget();
        }

        private void FindTextProcCallback(final boolean matched, final long selectionHandle) {
            Thread.yield();
            final Message message = new Message();
            message.setTarget(findTextHandler);
            final Vector<Object> v = new Vector<>();
            v.add(matched);
            // A Selection is wrapped even when nothing matched. The payload is always the match
            // flag followed by the selection.
            final Selection s = new Selection(selectionHandle, PDFViewCtrl.this);
            v.add(s);
            message.obj = v;
            message.sendToTarget();
        }

        /**
         * Returns the heap still free for tiles: the maximum heap minus what is currently
         * allocated.
         */
        private long GetAvailableTileBytes() {
            long maxHeapSize = Runtime.getRuntime().maxMemory();
            if (debugLogging) {
                logWrapper(1, "getAllowedMaxHeapSize: " + maxHeapSize,
                        getCallerLine(true));
            }
            long allocatedSize = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
            if (debugLogging) {
                logWrapper(1, "getAllocatedHeapSize: " + allocatedSize,
                        getCallerLine(true));
            }
            // Headroom under 10 MiB is reported as zero. For example, max 256 MiB with 250 MiB
            // allocated gives 6 MiB, so 0 is returned; with 200 MiB allocated, 56 MiB is returned.
            long Margin = 1024 * 1024 * 10;
            long size = maxHeapSize - allocatedSize;
            if (size < Margin) {
                size = 0;
            }
            if (debugLogging) {
                logWrapper(1, "getAvailableHeapSize: " + size, getCallerLine(true));
            }
            return size;
        }

        private void PartDownloadedProcCallback(int page_num, long request, int bytes_downloaded, int bytes_total, String fail_msg, PDFViewCtrl doccontrol) {
            Thread.yield();
            Message msg = new Message();
            msg.setTarget(downloadEventHandler);
            Vector<Object> v = new Vector<>();
            v.add(page_num);
            v.add(request);
            v.add(bytes_downloaded);
            v.add(bytes_total);
            v.add(fail_msg);
            // Payload order is page, request, bytes downloaded, bytes total, failure message, then
            // the current download sequence number, which DownloadEventHandler checks.
            v.add(downloadSequence);
            msg.obj = v;
            msg.sendToTarget();
        }

        private void RenderBegin(final PDFViewCtrl viewCtrl, final boolean hasRenderedContent) {
            // Removing first keeps at most one pending progressive tick, which is then delayed by
            // progressiveRenderInterval.
            renderHandler.removeMessages(0);
            renderHandler.sendEmptyMessageDelayed(0, progressiveRenderInterval);
            if (hasRenderedContent && renderingListener != null) {
                // Render state message 0 marks a begin and 1 an end. These are sent only when
                // content was rendered and a listener is set.
                renderStateHandler.sendEmptyMessage(0);
            }
        }

        private void RenderEnd(final boolean hasRenderedContent) {
            // Ending a render cancels any pending progressive tick.
            renderHandler.removeMessages(0);
            if (hasRenderedContent && renderingListener != null) {
                renderStateHandler.sendEmptyMessage(1);
            }
        }

        private void ThumbAsyncHandlerProc(final int pageNum, final boolean success,
                                           final int[] buf, final int bufWd,
                                           final int bufHt) {
            Thread.yield();
            final Message message = new Message();
            message.setTarget(thumbHandler);

            // A failed thumbnail sends no message at all.
            if (success) {
                final Vector<Object> v = new Vector<>();
                v.add(pageNum);
                v.add(buf);
                v.add(bufWd);
                v.add(bufHt);
                message.obj = v;
                message.sendToTarget();
            }
        }

        /**
         * Removes a thumbnail or tiles, depending on which of page number, document and id are set.
         *
         * @param pageNumber page number, negative for all pages
         * @param doc        document id, negative for all documents
         * @param cookie     tile or thumbnail id
         * @param sequence   current sequence id
         * @param tileType   kind of tiles to remove
         */
        private void removeTileProc(final int pageNumber,
                                    final long doc,
                                    final int cookie,
                                    final int sequence,
                                    final int tileType) {
            // The lock is taken before the try, so the stale-sequence return below must unlock by
            // hand; returns inside the try are released by the finally.
            renderLock.lock();

            // Type 0 records a clear request and its sequence before any removal. Type 1 requests
            // from a sequence other than the current one are dropped without touching any tile.
            if (tileType == 0) {
                tileManager.clearRequested = true;
                tileManager.clearSequence = sequence;
            } else if (tileType == 1 && !tileManager.isCurrentSequence(sequence)) {
                renderLock.unlock();
                return;
            }

            try {
                // A positive cookie with no document id names a thumbnail. This is checked before
                // isCleared, so thumbnails are released even when tiles of this type are already
                // cleared.
                if (cookie > 0 && doc <= 0) {
                    // clear thumb from thumb manager
                    ThumbnailEntry thumb = thumbManager.thumbnails.get(cookie);
                    if (thumb != null) {
                        // The bitmap goes back to the shared cache pool before the map entry is
                        // removed, so the pool can reuse it.
                        BitmapPool.Holder.INSTANCE.put(thumb.bitmap);
                    }
                    thumbManager.thumbnails.remove(cookie);

                    if (debugEnabled) {
                        Log.i("TILES", String.format("Removing thumb - id %d, thumb count %d, doc %s",
                                cookie, thumbManager.thumbnails.size(), pdfDoc.getFileName()));
                    }
                    return;
                }

                if (tileManager.isCleared(tileType)) {
                    return;
                }

                // Branch order matters: negative page and doc clears everything. A page number of
                // 0 with a negative doc matches no branch and removes nothing.
                if (pageNumber < 0 && doc < 0) {
                    if (debugEnabled) {
                        Log.i("TILES", String.format("Removing all tiles - sequence %d, doc %s",
                                sequence, pdfDoc.getFileName()));
                    }

                    tileManager.clearAll(tileType);
                    if (tileType == 1) {
                        // Only type 1 remembers which sequence cleared everything.
                        tileManager.clearedSequence = sequence;
                    }
                } else if (pageNumber < 0 && doc >= 0 && cookie > 0) {
                    if (tileType == 1) {
                        tileManager.removeTiles(cookie, doc, sequence, tileType);
                    }
                } else if (pageNumber > 0 && doc < 0) {
                    // Given the page number, remove all the tiles for that page
                    double[] rect = getPageRectsForCtrl(PDFViewCtrl.this, pageNumber);
                    // The rect array is read in groups of five doubles, with the page number at
                    // the start of each group. For example, length 10 means two pages.
                    for (int i = 0, len = rect.length; i < len; i += 5) {
                        int page_num = (int) rect[i];
                        if (debugEnabled) {
                            Log.i("TILES", String.format("Removing page %d - sequence %d, doc %s",
                                    page_num, sequence, pdfDoc.getFileName()));
                        }
                        tileManager.removePage((int) rect[i], tileType);
                    }
                } else if (pageNumber >= 0 && doc >= 0) {
                    tileManager.removeTiles(cookie, doc, sequence, tileType);
                    if (debugEnabled) {
                        TileManager manager = tileManager;
                        int size = manager.pageTiles.size();
                        int tileCount = 0;
                        for (int i = 0; i < size; i++) {
                            int key = manager.pageTiles.keyAt(i);
                            tileCount += manager.pageTiles.get(key).tiles.size();
                        }
                        Log.i("TILES",
                                String.format("Removing page %d - id %d, sequence %d, tile count %d, doc %s",
                                        cookie, doc, sequence, tileCount, pdfDoc.getFileName()));
                    }
                }
            } catch (Exception e) {
                Log.e("TILES", "Error in remove tile proc!!!! " + e.toString());
            } finally {
                renderLock.unlock();
            }
        }

        private void CreateTileProc(final PDFViewCtrl viewCtrl, final int[] buf,
                                    final int tileWidth, final int tileHeight, final int pageNum,
                                    final int posTileX, final int posTileY,
                                    final long cacheId, final boolean visited,
                                    final boolean useProgressive, final int sequence,
                                    final boolean isProgressivePass, final int pageLeft,
                                    final int pageTop, final int pageWidth, final int pageHeight,
                                    final int task, final int resourceCount) {
        }

        private void OnRequestRenderInWorkerThreadCallback() {
        }

        private void RemoveTileProc(final int pageNumber,
                                    final long doc,
                                    final int cookie,
                                    final int sequence) {
            // Native requests through this entry always use type 0, so each call also records a
            // clear request.
            removeTileProc(pageNumber, doc, cookie, sequence, 0);
        }

        /**
         * Rethrows any throwable without declaring it.
         */
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
    public final RenderStateHandler renderStateHandler;
    public final ThumbAsyncHandler thumbHandler;
    public int progressiveRenderInterval;
    public int canvasWidth2;

    /**
     * Run a task on the UI thread
     */
    public interface Task {

        /**
         * Run the task
         */
        void run() throws PDFNetException;
    }

    public interface RenderingListener {}

    /**
     * CanvasSize listener is the interface used to notify
     * the developers that the canvas size has
     * been updated in the PDFViewCtrl.
     */
    public interface CanvasSizeListener {

        /**
         * Called when canvas size changes.
         */
        void onCanvasSizeChanged();
    }

    /**
     * Performs the HTTP requests that native code asks for when downloading parts of a document.
     */
    public static class PrivateDownloader {

        /**
         * Zero handles for the request or the response make this a no-op.
         */
        public static void partDownloadRequested(long request, long responseData) {
            if (request != 0 && responseData != 0) {
                Boolean hasBody = false;
                String failMessage = "";
                HttpURLConnection urlConnection = null;

                Obj requestObj = Obj.create(request, null);
                Obj responseObj = Obj.create(responseData, null);

                try {
                    Obj urlObj = Obj.create(Obj.FindObj(requestObj.handle, "url"), requestObj.ref);
                    if (null == urlObj) {
                        // With no url, nothing is written to the response: no status and no
                        // message.
                        return;
                    }
                    String urlStr = urlObj.getAsText();
                    Obj methodObj = Obj.create(Obj.FindObj(requestObj.handle, "method"), requestObj.ref);
                    String methodStr = methodObj.getAsText();

                    URL url = new URL(urlStr);
                    urlConnection = (HttpURLConnection) url.openConnection();

                    // The method name is matched without regard to case. Only GET and POST expect
                    // a response body, and only POST opens an output stream.
                    if (methodStr.equalsIgnoreCase("head")) {
                        urlConnection.setRequestMethod("HEAD");
                    } else if (methodStr.equalsIgnoreCase("get")) {
                        urlConnection.setRequestMethod("GET");
                        hasBody = true;
                    } else if (methodStr.equalsIgnoreCase("post")) {
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setDoOutput(true);
                        hasBody = true;
                    } else {
                        // An unsupported method sets only a message. The finally block sees an
                        // empty failMessage, so no status is written for this case.
                        Obj.PutString(responseObj.handle, "message", "Unsupported HTTP Method called");
                        return;
                    }

                    Obj headersObj = Obj.create(Obj.FindObj(requestObj.handle, "headers"), requestObj.ref);
                    if (null != headersObj) {
                        DictIterator itr = headersObj.getDictIterator();
                        while (itr.hasNext()) {
                            String headerKey = itr.key().getName();
                            String headerValue = itr.value().getAsText();
                            urlConnection.setRequestProperty(headerKey, headerValue);
                            // The iterator is advanced through its native handle; hasNext becomes
                            // false once this step passes the last entry.
                            DictIterator.Next(itr.handle);
                        }
                    }

                    Obj bodyObj = Obj.create(Obj.FindObj(requestObj.handle, "body"), requestObj.ref);
                    if (null != bodyObj) {
                        byte[] bodyBytes = Obj.GetBuffer(bodyObj.handle);
                        {
                            int contentLength = bodyBytes.length;
                            // The fixed length must be set before getOutputStream is called. The
                            // body is then streamed with exactly that many bytes.
                            urlConnection.setFixedLengthStreamingMode(contentLength);
                        }
                        OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                        out.write(bodyBytes);
                        out.flush();
                    }

                    // now read the response
                    int status = urlConnection.getResponseCode();
                    Obj.PutNumber(responseObj.handle, "status", status);

                    Obj headersOut = Obj.create(Obj.PutDict(responseObj.handle, "headers"), responseObj.ref);
                    Map<String, List<String>> headers = urlConnection.getHeaderFields();
                    for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                        String name = entry.getKey();
                        // The status line comes under a null name; it is no header.
                        if (name == null)
                            continue;
                        // getHeaderField returns only the last value of a repeated header, so
                        // multi-valued headers are reduced to one string.
                        String value = urlConnection.getHeaderField(name);
                        headersOut.putString(name, value);
                    }

                    // Bodies are read only for GET and POST, and only for 200 or 206. HEAD and
                    // other statuses keep only the status and headers.
                    if (hasBody && (status == 200 || status == 206)) {
                        int bodyLength = urlConnection.getContentLength();
                        byte[] body;
                        // A known length is read exactly with readFully. An unknown length (-1) or
                        // 0 falls back to reading the stream to the end.
                        if (bodyLength > 0) {
                            body = new byte[bodyLength];
                            new DataInputStream(urlConnection.getInputStream()).readFully(body);
                        } else {
                            body = readAllBytes(urlConnection.getInputStream());
                        }
                        if (body != null) {
                            Obj.PutString(responseObj.handle, "response_body", body);
                            double responseLength = body.length;
                            Obj.PutNumber(responseObj.handle, "response_length", responseLength);
                        }
                    }
                } catch (IOException e) {
                    if (urlConnection != null) {
                        // For I/O failures the message comes from the server's error stream.
                        failMessage = readStreamToString(urlConnection.getErrorStream());
                        Log.e("PDFNet", failMessage);
                    }
                } catch (Exception e) {
                    failMessage = e.getMessage();
                    if (null != failMessage) {
                        Log.e("PDFNet", failMessage);
                    }
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }

                    try {
                        if (null != failMessage && failMessage.length() > 0) {
                            // Any non-empty failure message overrides the real status with 400. A
                            // failure whose message is null or empty leaves whatever status was
                            // already written.
                            Obj.PutNumber(responseObj.handle, "status", 400.0);
                            Obj.PutString(responseObj.handle, "message", failMessage);
                        }
                    } catch (Exception e) {
                        String Error_Message = e.getMessage();
                        if (null != Error_Message) {
                            Log.e("PDFNet", e.getMessage() + "\n" + Error_Message);
                        }
                    }
                }
            }
        }

        /**
         * Rethrows any throwable without declaring it.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
    public int pagePadding;
    public Bitmap pageBitmap;
    public boolean destroyed;
    public boolean scaleInProgress;
    public boolean flingInProgress;
    public boolean surfaceReady;
    public boolean lazyInitDone;
    public int toolMode;
    public boolean highlightFields;
    public boolean pageTurning;

    public interface ViewTask {
        void run();
    }

    public static final class DownloadManager {
        public DocumentConversion conversion = null;
        public int currentPage = -1;
        public Handler handler = new Handler();
        public long downloadId = 0L;
        public boolean active = false;
        public boolean progressVisible = false;
        public boolean waiting = false;
        public Queue<PageRequest> queue = new LinkedList<PageRequest>();
        /**
         * The view is held weakly so the manager and its posted batches do not keep it alive.
         * Every method returns early once the view has been collected.
         */
        public final WeakReference<PDFViewCtrl> ctrlRef;
        public Rect rect;

        public DownloadManager(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
            try {
                rect = new Rect();
            } catch (Exception ignored) {
            }
        }

        public static final class PageRequest
        {
            public long objId;
            public int pageIndex;
            public int pageNumber;

            public PageRequest(long objId, int pageIndex, int pageNumber)
            {
                this.objId = objId;
                this.pageIndex = pageIndex;
                this.pageNumber = pageNumber;
            }
        }

        /**
         * The progress rect moves only while a download is possible and progress is active. A
         * PDFNetException from setting the rect is dropped.
         */
        public static void updateClipRect(DownloadManager manager, final float x1, final float y1, final float x2, final float y2) {
            try {
                if (manager.canDownload() && manager.active) {
                    final PDFViewCtrl ctrl = manager.ctrlRef.get();
                    if (ctrl == null) return;

                    manager.rect.set(x1, y1, x2, y2);
                    ((ViewerState) ctrl.mToolListener).updateProgressRect(manager.rect);
                }
            } catch (PDFNetException ignored) {
            }
        }

        public static void setThumbnailDrawn(DownloadManager manager, boolean drawn) {
            setProgressVisible(manager, drawn);
        }

        /** The view has settled: the progress view is set up again. */
        public final void refresh() {
            showProgress();
        }

        /** The view is laid out with a document: queued page downloads go ahead. */
        public final void onLayoutReady() {
            processQueue();
        }

        public static void setProgressVisible(DownloadManager manager, boolean visible) {
            // progressVisible mirrors the bar's visibility, so a call with the current value does
            // nothing.
            if (manager.canDownload() && manager.active && visible != manager.progressVisible) {
                final PDFViewCtrl ctrl = manager.ctrlRef.get();
                if (ctrl == null) return;

                ProgressBar progress = ((ViewerState) ctrl.mToolListener).progressBar;
                if (progress != null) {
                    progress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                }
                manager.progressVisible = visible;
            }
        }

        public final void setWaiting(boolean pending) {
            final PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) return;

            // Waiting is raised only while a download is possible, but it can be cleared whenever
            // a tool listener is set. The listener must be a ViewerState, or the cast throws.
            if (canDownload() && pending && !waiting) {
                Objects.requireNonNull((ViewerState) ctrl.mToolListener);
                waiting = true;
            } else if (!pending && waiting) {
                if (ctrl.mToolListener != null) {
                    Objects.requireNonNull((ViewerState) ctrl.mToolListener);
                    waiting = false;
                }
            }
        }

        public final void processQueue() {
            // An empty queue returns before any listener, tiling or zoom update.
            if (queue.size() <= 0) return;

            final PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) return;

            boolean locked = false;
            boolean again = false;
            try {
                // The queue is drained under the document read lock, waiting up to 50 for it. The
                // lock is released in the finally block only when it was actually obtained, so a
                // failed docTryLockRead never leads to an unlock.
                if (locked = ctrl.docTryLockRead(50)) {
                    int pages = 0;
                    while (queue.size() > 0) {
                        // Yield after a batch of pages unless a conversion is running
                        if (pages >= 100 && ctrl.docState.conversion == null) {
                            // Stopping at 100 pages leaves the rest queued and reruns this method
                            // 50 ms later on the manager's handler, so one call never holds the
                            // thread for the whole backlog. While a conversion is attached the cap
                            // does not apply.
                            again = true;
                            break;
                        }
                        final PageRequest request = queue.remove();
                        try {
                            // A failing page is dropped from the queue and still counts toward the
                            // batch, so one bad request cannot stall the others.
                            DownloaderUpdatePage(ctrl.nativeCtrl, request.objId, request.pageIndex, request.pageNumber);
                        } catch (Exception ignored) {
                        }
                        pages++;
                    }
                }
            } finally {
                if (locked) {
                    ctrl.docUnlockRead();
                }
            }

            // A busy lock leaves the queue whole, so it reruns too; a destroyed view never locks.
            if (again || (!locked && ctrl.nativeCtrl != 0L)) {
                handler.postDelayed(() -> processQueue(), 50L);
            }

            int pageCount = ctrl.getPageCount();
            // downloadPageCount takes the current page count here.
            ctrl.downloadPageCount = pageCount;
            final CopyOnWriteArrayList<DocumentEventListener> listeners = ctrl.documentEventListeners;
            if (listeners != null) {
                for (final DocumentEventListener listener : listeners) {
                    listener.onDownloadStatus(DownloadEvent.PROGRESS, pageCount);
                }
            }

            setWaiting(false);
            // currentPage is set one past the page count, e.g. 12 pages gives 13.
            currentPage = pageCount + 1;

            ctrl.updateTiling();
            ctrl.setHScrollPos(ctrl.getHorizontalScroll());
            ctrl.setVScrollPos(ctrl.getVerticalScroll());
            // Fit zoom is recomputed after tiling and scroll positions are reapplied, because the
            // page count may have grown. fitZoom is currentFitZoom after applyMinZoomRatio.
            ctrl.currentFitZoom = ctrl.getRefZoomOrCurrent();
            ctrl.fitZoom = ctrl.applyMinZoomRatio(ctrl.currentFitZoom);
            ctrl.docState.showProgress();
            ctrl.requestRenderSafe();

            // The download is finished only once every queued request has been handled. A batch
            // cut short at 100 pages leaves the queue non-empty and defers this.
            if (queue.size() == 0) {
                finishDownload();
            }

            // The hasMessages check keeps at most one pending message 0, due 200 ms later, however
            // many batches arrive before it fires.
            if (!ctrl.renderingFinishedHandler.hasMessages(0)) {
                ctrl.renderingFinishedHandler.sendEmptyMessageDelayed(0, 200L);
            }
        }

        public final void showProgress() {
            // Any earlier progress view is torn down first, which resets active, so the check
            // below can set up a fresh one.
            hideProgress();

            try {
                final PDFViewCtrl ctrl = ctrlRef.get();
                if (ctrl == null) return;
                if (canDownload() && !active) {
                    ((ViewerState) ctrl.mToolListener).showProgressView();
                    active = true;
                    ProgressBar progress = ((ViewerState) ctrl.mToolListener).progressBar;
                    if (progress != null) {
                        // The new bar starts hidden; setProgressVisible reveals it later.
                        progress.setVisibility(View.INVISIBLE);
                    }
                    progressVisible = false;
                }
            } catch (PDFNetException ignored) {
            }
        }

        public final void hideProgress() {
            final PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) return;

            if (active && ctrl.mToolListener != null) {
                ViewerState state = (ViewerState) ctrl.mToolListener;
                ProgressBar progress = state.progressBar;
                if (progress != null) {
                    ViewGroup container = state.progressContainer;
                    // The bar is removed only while it is still a child of the container, so
                    // repeated calls change nothing.
                    if (container != null && container.indexOfChild(progress) >= 0) {
                        state.progressContainer.removeView(state.progressBar);
                    }
                }
                active = false;
                progressVisible = false;
            }
        }

        public final void finishDownload() {
            // A downloadId of 0 means no download is open. Resetting it below makes a second call
            // a no-op.
            if (downloadId != 0) {
                final PDFViewCtrl ctrl = ctrlRef.get();
                if (ctrl == null) return;

                try {
                    DownloaderFinishedDownload(ctrl.nativeCtrl, downloadId);
                } catch (Exception ignored) {
                }
                ctrl.docState.hideProgress();
                downloadId = 0;
                setWaiting(false);

                // FINISHED, with page 0, reaches listeners only when a conversion is attached.
                if (ctrl.docState.conversion != null) {
                    final CopyOnWriteArrayList<DocumentEventListener> listeners = ctrl.documentEventListeners;
                    if (listeners != null) {
                        for (final DocumentEventListener listener : listeners) {
                            listener.onDownloadStatus(DownloadEvent.FINISHED, 0);
                        }
                    }
                }
            }
        }

        /**
         * True only with an attached conversion whose status is 1, a live view and a tool
         * listener. Progress display, the progress rect and raising the waiting flag are all gated
         * on this.
         */
        public final boolean canDownload() {
            final PDFViewCtrl ctrl = ctrlRef.get();
            return conversion != null &&
                    conversion.getConversionStatus() == 1 &&
                    ctrl != null && ctrl.mToolListener != null;
        }
    }

    public static class LinkInfo {
        private double mX1 = 0.0;
        private double mX2 = 0.0;
        private double mY1 = 0.0;
        private double mY2 = 0.0;
        private String mUrl = "";

        /**
         * The private constructor means instances can only be created from within PDFViewCtrl.
         */
        private LinkInfo() {
        }

        /**
         * Returns null instead of throwing when the Rect cannot be built.
         */
        public Rect getRect() {
            try {
                return new Rect(mX1, mY1, mX2, mY2);
            } catch (PDFNetException e) {
                return null;
            }
        }

        public String getURL() {
            return mUrl;
        }
    }

    /**
     * A convenience wrapper around an HTTP options dictionary.
     */
    public static class HttpRequestOptions {
        public ObjSet objSet;
        public Obj options;

        public HttpRequestOptions() {
            // If creation fails, a message is printed and objSet or options stays null.
            try {
                objSet = new ObjSet();
                options = objSet.createObj();
            } catch (PDFNetException e) {
                System.err.println("Error Occurred when creating HTTPRequestOptions.");
            }
        }
    }

    public interface ToolManager {
        boolean isCreatingAnnotation();

        void onAnnotPainterUpdated(int page, long which, android.graphics.Rect bounds);

        void onChangePointerIcon(PointerIcon pointerIcon);

        void onClose();

        void onConfigurationChanged(Configuration newConfig);

        void onControlReady();

        void onCustomEvent(Object event);

        void onDestroy();

        void onDocumentDownloadEvent(RequestType type, int page_num, int page_downloaded, int page_count, String message);

        boolean onDoubleTap(MotionEvent e);

        void onDoubleTapEnd(MotionEvent e);

        boolean onDoubleTapEvent(MotionEvent e);

        void onDoubleTapZoomAnimationBegin();

        void onDoubleTapZoomAnimationEnd();

        boolean onDown(MotionEvent e);

        void onDraw(Canvas canvas, Matrix tfm);

        boolean onDrawEdgeEffects(Canvas canvas, int width, int verticalOffset);

        boolean onFlingStop();

        boolean onGenericMotionEvent(MotionEvent event);

        boolean onKeyUp(int keyCode, KeyEvent event);

        void onLayout(boolean changed, int l, int t, int r, int b);

        boolean onLongPress(MotionEvent e);

        boolean onMove(MotionEvent e1, MotionEvent e2, float x_dist, float y_dist);

        void onPageTurning(int old_page, int cur_page);

        void onPause();

        boolean onPointerDown(MotionEvent e);

        void onPostSingleTapConfirmed();

        void onPullEdgeEffects(int which_edge, float delta_distance);

        void onReleaseEdgeEffects();

        void onRenderingFinished();

        void onResume();

        boolean onScale(float x, float y);

        boolean onScaleBegin(float x, float y);

        boolean onScaleEnd(float x, float y);

        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onSetDoc();

        boolean onShowPress(MotionEvent e);

        boolean onSingleTapConfirmed(MotionEvent e);

        boolean onSingleTapUp(MotionEvent e);

        boolean onUp(MotionEvent e, GestureType priorEventMode);
    }

    public interface ToolListener {
    }

    public interface ViewListener {
    }

    public interface ActionListener {
        void onActionCompleted(Action action);
    }

    public interface ScrollOffsetListener {
        void onScrollOffsetChanged(int x, int y);
    }

    public enum UndoMode {
        ADMIN_UNDO_OTHERS(1),
        ADMIN_UNDO_OWN(2);

        /**
         * Maps each int value back to its constant. A lookup of an unknown value returns null.
         */
        public static final SparseArray<UndoMode> byValue = new SparseArray<>(2);
        public final int value;

        static {
            for (UndoMode type : values()) {
                byValue.put(type.value, type);
            }
        }

        UndoMode(int value) {
            this.value = value;
        }
    }

    public enum LayoutMode {
        SINGLE(1),
        SINGLE_CONT(2),
        FACING(3),
        FACING_CONT(4),
        FACING_COVER(5),
        FACING_COVER_CONT(6),
        SINGLE_VERT(7),
        FACING_VERT(8),
        FACING_COVER_VERT(9);

        public static SparseArray<LayoutMode> valueMap = new SparseArray<>(9);
        public final int value;

        static {
            for (LayoutMode layoutMode : LayoutMode.values()) {
                valueMap.put(layoutMode.value, layoutMode);
            }
        }

        LayoutMode(int value) {
            this.value = value;
        }

        /**
         * Returns null for a value with no matching layout mode.
         */
        public static LayoutMode fromValue(int value) {
            return valueMap.get(value);
        }
    }

    public static final class CacheMode {
        /**
         * The values are plain ints. The protected constructor allows instances only from this
         * package or a subclass.
         */
        public static final int[] values = {1, 2, 3, 4};

        protected CacheMode() {
        }
    };

    // Holds the possible values of this type as plain ints.
    public enum s0 {
        ;

        public static final int[] c = {1, 2, 3, 4};
    }

    /**
     * The page presentation mode.
     */
    public enum r {

        /**
         * Single page.
         */
        SINGLE(1),
        /**
         * Single column, continuous page presentation mode.
         */
        SINGLE_CONT(2),
        /**
         * Facing pages
         */
        FACING(3),
        /**
         * Continuous facing  pages presentation mode.
         */
        FACING_CONT(4),
        /**
         * Facing pages, with the cover page shown on its own.
         */
        FACING_COVER(5),
        /**
         * Continuous facing pages presentation mode with the cover page shown on its own.
         */
        FACING_COVER_CONT(6),
        /**
         * Single column, continuous vertical presentation mode.
         */
        SINGLE_VERT(7),
        /**
         * Facing pages, continuous vertical presentation mode.
         */
        FACING_VERT(8),
        /**
         * Facing pages, with the cover page shown on its own, continuous vertical presentation mode.
         */
        FACING_COVER_VERT(9);
        public final int c;

        public static SparseArray<r> m;

        static {
            m = new SparseArray<r>(9);
            for (r state : values()) {
                m.put(state.c, state);
            }
        }

        r(int code) {
            this.c = code;
        }

        /**
         * Returns null for a code that has no constant.
         */
        public static r b(int type) {
            return m.get(type);
        }
    }

    /**
     * The page view mode.
     */
    public enum t {
        /**
         * Fit the entire page to the view.
         */
        FIT_PAGE(0),

        /**
         * Fit the page width to the view.
         */
        FIT_WIDTH(1),

        /**
         * Fit the page height to the view.
         */
        FIT_HEIGHT(2),

        /**
         * No fit.
         */
        ZOOM(3),

        /**
         * Not defined.
         */
        NOT_DEFINED(-1);

        public final int c;

        public static SparseArray<t> i;
        static {
            i = new SparseArray<t>(5);
            for (t state : values()) {
                i.put(state.c, state);
            }
        }

        /**
         * A code of -1 gives NOT_DEFINED, and an unknown code gives null.
         */
        public static t b(int type) {
            return i.get(type);
        }

        t(int code) {
            this.c = code;
        }
    }

    /**
     * Phase of an ongoing page change.
     */
    public enum q {

        BEGIN(-1),
        ONGOING(0),
        END(1),
        SILENT(0);

        q(int value) {
        }
    }

    /**
     * Defines the function signature for listeners who wish to get notified about changes in the
     * page number.
     */
    public interface p {
        /**
         * Notifies listeners that the page number has changed.
         *
         * @param old_page The old page number.
         * @param cur_page The new page number.
         * @param state    The phase of the page change.
         */
        abstract void q(int old_page, int cur_page, q state);
    }

    /**
     * Listener for scrolling changes.
     */
    public interface s {
        /**
         * Invoked when the user scrolls.
         *
         * @param horizontalOffset The horizontal scroll offset.
         * @param verticalOffset   The vertical scroll offset.
         */
        abstract void onScrollOffsetChanged(int horizontalOffset, int verticalOffset);
    }

    public class w {
        public long a;

        /**
         * The second argument is ignored.
         */
        public w(long handle, Object unused) {
            a = handle;
        }

        /**
         * Returns the selected text.
         * @return The selected text.
         */
        public String a() {
            return PDFViewCtrl.SelectionGetAsUnicode(a);
        }

        /**
         * Returns the bounding quads of the current selection.
         * @return The bounding quads of the current selection.
         */
        public double[] b() {
            return PDFViewCtrl.SelectionGetQuads(a);
        }
    }

    /**
     * Each handler holds the view weakly, so pending messages do not keep it alive. Messages that
     * arrive after collection are dropped.
     */
    public static final class v0 extends Handler {
        public final WeakReference<PDFViewCtrl> a;

        @Override
        public final void handleMessage(Message message) {
            PDFViewCtrl ctrl = a.get();
            if (ctrl != null && ctrl.findTextOverlay != null
                    && (int) ((float) PDFViewCtrl.GetFindTextProgress(ctrl.nativeCtrl) * 100.0F) >= 0) {
                Objects.requireNonNull((FindTextOverlay) ctrl.findTextOverlay);
            }
        }

        public v0(PDFViewCtrl ctrl) {
            a = new WeakReference<>(ctrl);
        }
    }

    /**
     * The weak reference keeps a pending message from holding the view. Messages that arrive after
     * the view is gone are dropped.
     */
    public static final class w0 extends Handler {

        public final WeakReference<PDFViewCtrl> a;

        public w0(PDFViewCtrl ctrl) {
            a = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message message) {
            PDFViewCtrl ctrl = a.get();
            if (ctrl == null) {
                return;
            }

            if (ctrl.renderListeners != null && message.obj instanceof Vector) {
                @SuppressWarnings("unchecked")
                Vector<Object> data = (Vector<Object>) message.obj;
                // The Vector must hold, in order: an Integer page number, an int array, and the
                // canvas width and height as Integers. Other types throw ClassCastException.
                int pageNumber = (Integer) data.elementAt(0);
                int[] from = (int[]) data.elementAt(1);
                int canvasWidth = (Integer) data.elementAt(2);
                int canvasHeight = (Integer) data.elementAt(3);

                // Trigger all listeners
                for (RenderListener listener : ctrl.renderListeners) {
                    listener.onAreaChanged(pageNumber, from, canvasWidth, canvasHeight);
                }
            }
        }
    }

    public static final class x0 extends Handler {

        public final WeakReference<PDFViewCtrl> a;

        public x0(PDFViewCtrl ctrl) {
            a = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = a.get();
            if (ctrl == null) {
                return;
            }

            // Every message has the same effect, whatever its what or obj.
            if (ctrl.eventListener != null) {
                ctrl.eventListener.onCustomEvent(null);
            }
        }
    }

    public static final class i0 extends Handler {
        public final WeakReference<PDFViewCtrl> a;

        @Override
        public final void handleMessage(Message message) {
            PDFViewCtrl ctrl = a.get();
            if (ctrl != null) {
                CopyOnWriteArrayList<DrawListener> list = ctrl.drawListeners;
                if (list != null && ctrl.hasLayoutChanged) {
                    // hasLayoutChanged is cleared before notifying, so each time it is set the
                    // listeners are called only once; docState.showProgress() runs on every
                    // message.
                    ctrl.hasLayoutChanged = false;
                    for (DrawListener listener : list) {
                        listener.refresh();
                    }
                }
                ctrl.docState.showProgress();
            }
        }

        public i0(PDFViewCtrl ctrl) {
            a = new WeakReference<>(ctrl);
        }
    }

    public static final class m0 extends Handler {

        public final WeakReference<PDFViewCtrl> a;

        public m0(PDFViewCtrl ctrl) {
            this.a = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = a.get();
            if (ctrl != null) {
                ctrl.onLongPressEvent(ctrl.lastDownEvent);
                ctrl.animating = true;
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Zoom and download state, its listener and handler types, and small helpers of the view.
    // ---------------------------------------------------------------------------------------

    public android.graphics.Rect canvasViewRect = new android.graphics.Rect();
    public android.graphics.Rect gapFillRect = new android.graphics.Rect();
    public RectF zoomStartRect = new RectF();
    public RectF zoomEndRect = new RectF();
    public SparseArray<RectF> zoomStartPageRects = new SparseArray<>();
    public SparseArray<RectF> zoomEndPageRects = new SparseArray<>();
    public float scaleFocusCanvasX;
    public float scaleFocusCanvasY;
    public float scaleFocusPageX;
    public float scaleFocusPageY;
    public int scaleStartPage;
    public int totalDownloadPages;
    public int docGeneration;
    public ContentUriFilter contentFilter;
    public DocumentDownloadListener conversionLoadListener;
    public float canvasPointY;
    public float mPagePointX;
    public float mPagePointY;
    public int lastPage2;
    public Paint annotPaint2;
    public CopyOnWriteArrayList<PageBufferListener> pageBufferListeners;

    public interface GestureListener extends ToolManager {
    }

    /** What the view reports its gestures, layout and rendering to (the tool manager). */
    public interface ViewEventListener extends GestureListener {
    }

    public interface PageBufferListener {
        void onPageBufferReady(int page, int[] buffer, int width, int height);
    }

    /** Receives the states of a running document conversion. */
    public interface DocumentConversionListener {
        void onConversionEvent(ConversionState state, int progress);
    }

    public enum ConversionState {
        PROGRESS,
        FINISHED,
        FAILED
    }

    /** Receives the script events of the document (alerts and the like). */
    public interface JavaScriptEventProc {
        void onJavaScriptEvent(String type, String message);
    }

    /** Shows the scroll bars around gestures and marks when a slide hit the document's end. */
    public static final class OverlayController {
        public final WeakReference<PDFViewCtrl> ctrlRef;
        public boolean shown;
        public boolean edgeReached;

        public OverlayController(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        public void show() {
            shown = true;
            edgeReached = false;
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null) {
                ctrl.awakenScrollBars();
            }
        }

        public void hide() {
            shown = false;
        }

        public void setEdgeReached(boolean reached) {
            edgeReached = reached;
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null) {
                ctrl.invalidate();
            }
        }
    }

    /** Render begin (0) and end (1) for the rendering listener. */
    public static final class RenderStateHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public RenderStateHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null && msg.what == 1) {
                ctrl.invalidate();
            }
        }
    }

    /** A thumbnail the renderer made on request: page, pixels, width, height. */
    public static final class ThumbAsyncHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public ThumbAsyncHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null || !(msg.obj instanceof Vector)) {
                return;
            }
            Vector<?> v = (Vector<?>) msg.obj;
            int page = (Integer) v.elementAt(0);
            int[] buf = (int[]) v.elementAt(1);
            int width = (Integer) v.elementAt(2);
            int height = (Integer) v.elementAt(3);
            Bitmap bitmap = Bitmap.createBitmap(buf, width, height, Bitmap.Config.ARGB_8888);
            ctrl.renderLock.lock();
            try {
                ctrl.thumbManager.setThumbnail(page, bitmap, null, null);
            } finally {
                ctrl.renderLock.unlock();
            }
            ctrl.invalidate();
        }
    }

    /** Asks the renderer for the visible content, if there is a document to render. */
    public final void requestRenderSafe() {
        if (nativeCtrl != 0L && pdfDoc != null) {
            requestRendering();
        }
    }

    /** Reads the size of the laid-out canvas again and recomputes the scroll ranges from it. */
    public final void updateTiling() {
        tilingWidth = GetTilingRegionWidth(nativeCtrl);
        tilingHeight = GetTilingRegionHeight(nativeCtrl);
        updateScrollRanges();
    }

    public final boolean isUpdatingLayout() {
        return layoutDirty;
    }

    public final boolean isLayoutInvalid() {
        return tilingWidth <= 0 || tilingHeight <= 0;
    }

    public final void updateScrollAfterResize() {
        scrollTo(getHorizontalScroll(), getVerticalScroll());
    }

    public final boolean isZooming() {
        return isZooming;
    }

    public final void releaseResources() {
        cancelAllThumbRequests();
        cancelRendering();
    }

    public final boolean isFacingMode() {
        PagePresentationMode mode = presentationMode;
        return mode != PagePresentationMode.SINGLE && mode != PagePresentationMode.SINGLE_CONT
                && mode != PagePresentationMode.SINGLE_VERT;
    }

    /** The page under the middle of the view, or the current page if none is there. */
    public final int getPageAtCenter() {
        int page = getPageAtScreenPoint(canvasWidth / 2.0, canvasHeight2 / 2.0);
        return page > 0 ? page : getCurrentPage();
    }

    public final double[] getPageRectsForPage(int page) {
        return getPageRectsForCtrl(this, page);
    }

    /** Width of the box around page rects given as page, x1, y1, x2, y2 records. */
    public final int getPageRectWidth(double[] rects) {
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (int i = 0; i + 4 < rects.length; i += 5) {
            min = Math.min(min, rects[i + 1]);
            max = Math.max(max, rects[i + 3]);
        }
        return max < min ? 0 : (int) (max - min + 0.5);
    }

    /** Height of the box around page rects given as page, x1, y1, x2, y2 records. */
    public final int getPageRectHeight(double[] rects) {
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (int i = 0; i + 4 < rects.length; i += 5) {
            min = Math.min(min, rects[i + 2]);
            max = Math.max(max, rects[i + 4]);
        }
        return max < min ? 0 : (int) (max - min + 0.5);
    }

    public final void screenToCanvas(float x, float y) {
        double[] pt = ConvScreenPtToCanvasPt(nativeCtrl, x, y);
        canvasPointX = (float) pt[0];
        canvasPointY = (float) pt[1];
    }

    public void addDocumentLoadListener(DocumentDownloadListener listener) {
        if (listener == null) {
            return;
        }
        if (downloadEventListeners == null) {
            downloadEventListeners = new CopyOnWriteArrayList<>();
        }
        if (!downloadEventListeners.contains(listener)) {
            downloadEventListeners.add(listener);
        }
    }

    public void removeConversionListener(DocumentConversionListener listener) {
        if (conversionListeners != null) {
            conversionListeners.remove(listener);
        }
    }

    public final void prepareScaleAt(float x, float y) {
        saveTouchPoint(x, y);
        drawSnapshot(x, y);
    }

    /** Goes to the page (a slide settles on it). */
    public final boolean slideToPage(int page) {
        return page > 0 && goToPage(0, page, false);
    }

    /** Remembers the page point under (x, y); the gesture keeps it under the finger. */
    public final void updateAnchor(float x, float y) {
        int page = getPageAtScreenPoint(x, y);
        if (page <= 0) {
            page = getCurrentPage();
        }
        anchorPage = page;
        double[] pt = convScreenPtToPagePt(x, y, page);
        anchorX = (float) pt[0];
        anchorY = (float) pt[1];
    }

    /** True once the directional lock has chosen an axis for this gesture. */
    public final boolean isLockedToAxis() {
        return directionalLockEnabled && directionalLockState != 4;
    }

    public final boolean isPageSliding() {
        return pageLayout.sliding;
    }

    public final void handleDoubleTapZoom(MotionEvent event) {
        smartZoomAt((int) event.getX(), (int) event.getY());
    }

    /** Moves the view's own scroll without telling the renderer. */
    public final void superScrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    public static void superScrollTo(PDFViewCtrl ctrl, int x, int y) {
        ctrl.superScrollTo(x, y);
    }

    public final boolean checkDebugState(boolean trace) {
        return trace ? debugTrace : debugEnabled;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /** Records where the pages are on screen before an animated zoom. */
    public final void updateVisibleRects(int offset) {
        capturePageRects(zoomStartRect, zoomStartPageRects, offset);
    }

    /** After a zoom: applies the new scroll and records where the pages are on screen now. */
    public final void scrollToCurrentPage() {
        scrollTo(getHorizontalScroll(), getVerticalScroll());
        capturePageRects(zoomEndRect, zoomEndPageRects, 0);
    }

    private void capturePageRects(RectF bounds, SparseArray<RectF> pages, int offset) {
        int sx = getHorizontalScroll();
        int sy = getVerticalScroll();
        double[] rects = getPageRects(sx, sy, sx + canvasWidth, sy + canvasHeight2);
        pages.clear();
        bounds.setEmpty();
        for (int i = 0; rects != null && i + 4 < rects.length; i += 5) {
            RectF r = new RectF((float) (rects[i + 1] - sx), (float) (rects[i + 2] - sy + offset),
                    (float) (rects[i + 3] - sx), (float) (rects[i + 4] - sy + offset));
            pages.put((int) rects[i], r);
            bounds.union(r);
        }
    }

    /** A new document is set: the page-slide state starts over. */
    public final void resetPageSlide() {
        scrollState = PageLayout.END;
        pageLayout.reset();
    }

    /** Goes to the page. */
    public boolean setCurrentPage(int page) {
        return goToPage(0, page, false);
    }
}
