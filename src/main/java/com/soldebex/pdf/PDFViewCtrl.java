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

import support.pdf.common.Renderer;
import support.pdf.core.DocRenderer;
import support.pdf.core.ThumbnailManager;
import support.pdf.core.TileManager;
import app.ui.ViewerState;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;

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
     * Delivers layout-change notifications on the handler's thread, then always calls
     * docState.update(), so docState must be non-null whenever a message can arrive.
     */
    public static final class CallbackHandler extends Handler {

        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            CopyOnWriteArrayList<DrawListener> listeners = ctrl.drawListeners;
            // The flag is cleared before the listeners run. A flag set once yields exactly one
            // round of onLayoutChanged calls. If drawListeners is null, the flag stays set and is
            // consumed by a later message.
            if (listeners != null && ctrl.hasLayoutChanged) {
                ctrl.hasLayoutChanged = false;
                // Iterating a CopyOnWriteArrayList walks a snapshot. A listener may add or remove
                // listeners during the callback without a ConcurrentModificationException, but
                // such changes take effect only on the next message.
                for (DrawListener listener : listeners) {
                    listener.onLayoutChanged();
                }
            }
            ctrl.docState.update();
        }

        public CallbackHandler(PDFViewCtrl ctrl) {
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
                ctrl.purgeCache();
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

    public interface DrawListener {
        void onLayoutChanged();
    }

    public interface DocumentListener {
    }

    public interface DocumentSource {
    }

    public interface CanvasSizeListener {
        void onCanvasSizeChanged();
    }

    public interface PageChangeListener {
        void onPageChange(int oldPage, int currentPage, PageChangeState state);
    }

    public interface ActionCompletedListener {
        void onActionCompleted(Action action);
    }

    public interface RenderListener {
        void onRender(int page, int[] buffer, int width, int height);
    }

    public interface ScrollListener {
        void onScrollOffsetChanged(int x, int y);
    }

    public interface ViewChangeListener {
        void onViewChanged(ViewChangeType type, int value);
    }

    public enum ZoomMode2 {
        FIT_PAGE(0),
        FIT_WIDTH(1),
        FIT_HEIGHT(2),
        ZOOM(3),
        NOT_DEFINED(-1);

        public final int value;

        ZoomMode2(int v) {
            value = v;
        }

        /**
         * Returns null for any int that is not a declared value. For example, fromValue(3) is ZOOM
         * and fromValue(-1) is NOT_DEFINED, but fromValue(4) and fromValue(-2) are null.
         */
        public static ZoomMode2 fromValue(int value) {
            return byValue.get(value);
        }

        /**
         * This field must stay above the static block. Static initializers run in textual order
         * after the enum constants exist, so moving the block first would leave byValue null and
         * fail class initialization. The capacity of 5 matches the five constants.
         */
        public static SparseArray<ZoomMode2> byValue = new SparseArray<ZoomMode2>(5);

        static {
            for (ZoomMode2 data : ZoomMode2.values()) {
                byValue.put(data.value, data);
            }
        }
    }

    public static final String TAG = PDFViewCtrl.class.getName();
    public static boolean debugEnabled = false;
    public static boolean debugTrace = false;
    public static boolean debugLogging = false;
    public static int defaultSpacing = 2;
    public boolean isLoading;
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
    public PasswordDialog loadingDialog;
    public float mDownY;
    public ViewEventListener eventListener;
    public int[] pixelBuffer;
    public boolean isFlinging;
    public float mStartDist;
    public boolean isScrolling;
    public float mEndDist;
    public boolean doubleTapPending;
    public float mFlingX;
    public boolean doubleTapZoomPending;
    public float flingStartY;
    public float fitZoomScale;
    public boolean isFullyRendered;
    public int lastPage;
    public int mSelectedPage;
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
    public Renderer renderer;
    public ExternalAnnotManager annotManager;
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
    public boolean isLayoutPending;
    public final Lock renderLock;
    public final Lock docLock;
    public PointF callPoint;
    public final Lock drawLock;
    public SparseArray<android.graphics.Rect> pageRects;
    public Set<Long> mPendingObjects;
    public int cachedVerticalRange;
    public int cachedHorizontalRange;
    public int cachedVerticalOffset;
    public int cachedHorizontalOffset;
    public int horizontalOffset;
    public int tilingWidth;
    public int tilingHeight;
    public int pageSpacingPx;
    public int mThumbWidth;
    public int mThumbHeight;
    public int mPageCount;
    public int padding;
    public RectF mViewRect;
    public RectF mDrawRect;
    public SparseArray<RectF> mPageRects;
    public SparseArray<RectF> pageBounds;
    public double currentZoom;
    public final Lock layoutLock;
    public boolean isCanvasDirty;
    public boolean drawingPaused;
    public boolean isCanvasScrolling;
    public int downloadedPages;
    public boolean waitForLayout;
    public SparseIntArray mPageOrder;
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
    public RectF mTouchRect;
    public RectF mSelectionRect;
    public RectF dstRectF;
    public float flingVelocityX;
    public float flingVelocityY;
    public float mVelocityX;
    public float mVelocityY;
    public ViewChangeListener viewChangeListener;
    public boolean isZoomAnimating;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector mScaleDetector;
    public final ProgressiveRenderHandler renderHandler;
    public final RenderingFinishedHandler eventHandler;
    public final DeferredHandler mLayoutHandler;
    public final CallbackHandler callbackHandler;
    public final FindTextHandler findTextHandler;
    public final DocumentHandler mDocumentHandler;
    public final DeferredLayoutHandler longPressHandler;
    public final UpdateHandler mUpdateHandler;
    public final StringMessageHandler errorHandler;
    public final DownloadEventHandler downloadHandler;
    public final PageRenderHandler pageRenderHandler;
    public final CustomEventHandler ctrlHandler;
    public final ThumbnailHandler thumbnailHandler;
    public final ZoomHandler zoomHandler;
    public final AnnotationHandler annotHandler;
    public final ScrollHandler scrollHandler;
    public boolean isInitialized;
    public boolean isTiling;
    public boolean isDirty;
    public boolean hasPendingUpdate;
    public boolean autoScrolling;
    public boolean isScaled;
    public SparseArray<double[]> mPageMatrices;
    public boolean mIsThumbnail;
    public int mLayoutMode;
    public int mPageHeight;
    public boolean mIsHidden;
    public boolean mIsLocked;
    public boolean mIsTouchEnabled;
    public boolean mIsDoubleTapEnabled;
    public boolean mIsDrawingEnabled;
    public boolean isRendering;
    public boolean isFling;
    public boolean isAnimating;
    public int documentError;
    public DocumentListener documentListener;
    public int mPrevPage;
    public boolean hitMinZoom;
    public boolean hitMaxZoom;
    public CopyOnWriteArrayList<PageChangeListener> pageChangeListeners;
    public int lastVisiblePage;
    public int firstVisiblePage;
    public PageChangeState pageChangeState;
    public CopyOnWriteArrayList<DownloadListener> downloadListeners;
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
    public PageViewMode pageViewMode;
    public TileManager.Tile[] mTiles;
    public List<Integer> mPageIndices;
    public int mTileSize;
    public int canvasIdCounter;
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
    public ThumbnailManager thumbManager;
    public OverScroller scroller;
    public OverScroller zoomScroller;
    public OverScroller horizontalScroller;
    public Matrix pageMatrix;
    public Matrix inverseMatrix;
    public android.graphics.Rect mVisibleRect;
    public android.graphics.Rect mBoundsRect;
    public RectF dstRect;
    public RectF visibleRect;
    public boolean isDrawing;
    public boolean animating;
    public boolean mIsPanning;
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
    // Native pointer to the viewer
    public long nativeCtrl;
    public long mLastRenderTime;
    public long mLastTouchTime;
}
