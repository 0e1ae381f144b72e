package com.soldebex.pdf;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.widget.OverScroller;
import android.widget.ProgressBar;
import app.viewer.tools.AnnotPainter;
import app.viewer.tools.ControlAttachment;
import app.viewer.tools.ControlExtension;
import app.ui.ViewerState;
import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;
import com.soldebex.sdf.ObjSet;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;

public class PDFViewCtrl extends ViewGroup {
    public static final String TAG = PDFViewCtrl.class.getName();
    public static boolean debugEnabled = false;
    public int scrollState;
    public float lastTouchX;
    public float lastTouchY;
    public ExternalAnnotManager externalAnnotManager;
    public int pagePadding;
    public int currentPage;
    public float pinchFocusX;
    public float pinchFocusY;
    public Bitmap pageBitmap;
    public int backgroundColor;
    public boolean pageSlidingEnabled;
    public boolean zoomEnabled;
    public boolean destroyed;
    public CopyOnWriteArrayList<DocumentEventListener> downloadListeners;
    public boolean rightToLeft;
    public final Lock docLock;
    public int scrollOffsetX;
    public RectF visibleRect;
    public boolean scaleInProgress;
    public boolean flingInProgress;
    public final EventHandler eventHandler;
    public final UpdateHandler updateHandler;
    public final DelayedTaskHandler delayedTaskHandler;
    public boolean surfaceReady;
    public int scrollOffsetY;
    public boolean lazyInitDone;
    public int toolMode;
    public ActionHandler actionHandler;
    public boolean highlightFields;
    public CopyOnWriteArrayList<PageChangeListener> pageChangeListeners;
    public CopyOnWriteArrayList<DocumentDownloadListener> downloadEventListeners;
    public ToolListener mToolListener;
    public double minZoomLimit;
    public double maxZoomLimit;
    public ZoomMode zoomLimitMode;
    public double currentFitZoom;
    public double fitZoom;
    public double zoom;
    public int canvasWidth;
    public int canvasHeight;
    public PDFDoc pdfDoc;
    public ControlExtension controlExtension;
    public OverScroller scroller;
    public OverScroller flingScroller;
    public OverScroller zoomScroller;
    public Matrix drawMatrix;
    public Matrix inverseMatrix;
    public android.graphics.Rect clipRect;
    public android.graphics.Rect dirtyRect;
    public boolean pageTurning;
    public ControlAttachment controlAttachment;
    public int mTileSize;
    public DownloadManager docState;
    public long nativeCtrl;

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
                // failed tryDocLockRead never leads to an unlock.
                if (locked = ctrl.tryDocLockRead(50)) {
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

            if (again) {
                handler.postDelayed(() -> processQueue(), 50L);
            }

            int pageCount = ctrl.getPageCount();
            // mTileSize takes the current page count here.
            ctrl.mTileSize = pageCount;
            final CopyOnWriteArrayList<DocumentEventListener> listeners = ctrl.downloadListeners;
            if (listeners != null) {
                for (final DocumentEventListener pca : listeners) {
                    pca.onDownloadStatus(DownloadEvent.PROGRESS, pageCount);
                }
            }

            setWaiting(false);
            // currentPage is set one past the page count, e.g. 12 pages gives 13.
            currentPage = pageCount + 1;

            ctrl.updateTiling();
            ctrl.setHScrollPos(ctrl.getHorizontalScroll());
            ctrl.setVScrollPos(ctrl.getVerticalScroll());
            // Fit zoom is recomputed after tiling and scroll positions are reapplied, because the
            // page count may have grown. fitZoom is currentFitZoom after clampMinZoom.
            ctrl.currentFitZoom = ctrl.getRefZoomOrCurrent();
            ctrl.fitZoom = ctrl.clampMinZoom(ctrl.currentFitZoom);
            ctrl.docState.showProgress();
            ctrl.requestRenderSafe();

            // The download is finished only once every queued request has been handled. A batch
            // cut short at 100 pages leaves the queue non-empty and defers this.
            if (queue.size() == 0) {
                finishDownload();
            }

            // The hasMessages check keeps at most one pending message 0, due 200 ms later, however
            // many batches arrive before it fires.
            if (!ctrl.eventHandler.hasMessages(0)) {
                ctrl.eventHandler.sendEmptyMessageDelayed(0, 200L);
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
                    final CopyOnWriteArrayList<DocumentEventListener> listeners = ctrl.downloadListeners;
                    if (listeners != null) {
                        for (final DocumentEventListener pca : listeners) {
                            pca.onDownloadStatus(DownloadEvent.FINISHED, 0);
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

    public class Selection {
        public long handle;

        public Selection(long handle, Object page) {

            this.handle = handle;
        }

        /**
         * Text and quads are read through the native handle on every call, not cached.
         */
        public String getText() {
            return SelectionGetAsUnicode(handle);
        }

        public double[] getQuads() {
            return SelectionGetQuads(handle);
        }

    }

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

        void onAnnotPainterUpdated(int page, long which, AnnotPainter painter);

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

    public interface DrawListener {
        void refresh();
    }

    public interface ActionHandler
    {
    }

    public interface ViewListener {
    }

    public interface CanvasSizeListener {
        void onCanvasSizeChanged();
    }

    public interface PageChangeListener {
        void onPageChanged(int oldPage, int newPage, PageLayout pageLayout);
    }

    public interface ActionListener {
        void onActionCompleted(Action action);
    }

    public interface RenderListener {
        void onAreaChanged(int reserved, int[] page_table, int page_table_length, int num_pages_to_render);
    }

    public interface ScrollOffsetListener {
        void onScrollOffsetChanged(int x, int y);
    }

    public interface StringListener {
        void onStringResult(String result);
    }

    public interface DocumentEventListener {
        void onDownloadStatus(DownloadEvent downloadEvent, int page);
    }

    public interface DocumentDownloadListener {
        void onDownloadEvent(RequestType command, int code, int pages, int pagesTotal, String info);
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

    public enum DownloadEvent {
        FINISHED(0),
        PROGRESS(1),
        FAILED(2);

        DownloadEvent(int value) {
        }
    }

    public enum RequestType {
        PAGE(0),
        THUMB(1),
        NAMED_DESTS(2),
        OUTLINE(3),
        FINISHED(4),
        FAILED(5),
        OPENED(6);

        public static SparseArray<RequestType> byValue = new SparseArray<>(7);
        public final int value;

        static
        {
            for (RequestType type : RequestType.values())
            {
                byValue.put(type.value, type);
            }
        }

        private RequestType(int value) {
            this.value = value;
        }
    }

    public enum PageLayout{
        BEGIN(-1),
        ONGOING(0),
        END(1),
        SILENT(0);

        PageLayout(int i) {
        }
    }

    public enum ZoomMode {
        ABSOLUTE(1),
        RELATIVE(2),
        NONE(3);

        ZoomMode(int value) {
        }
    };

    public enum OverprintMode {
        OFF(0),
        ON(1),
        PDFX(2);
        public final int value;

        OverprintMode(int value) {
            this.value = value;
        }
    }

    public enum ClipMode {
        STRUCTURAL(0),
        RECTANGULAR(1);
        public final int value;

        ClipMode(int value) {
            this.value = value;
        }
    }

    public enum SearchResult {
        NOT_FOUND(0),
        FOUND(1),
        CANCELED(-1),
        INVALID_INPUT(2);

        SearchResult(int i) {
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

    public enum ZoomMode2 {
        FIT_PAGE(0),
        FIT_WIDTH(1),
        FIT_HEIGHT(2),
        ZOOM(3),
        NOT_DEFINED(-1);

        public static SparseArray<ZoomMode2> byValue = new SparseArray<>(5);
        public final int value;

        static {
            for (ZoomMode2 type : ZoomMode2.values()) {
                byValue.put(type.value, type);
            }
        }

        ZoomMode2(int value) {
            this.value = value;
        }

        /**
         * Returns null for a value with no matching zoom mode. NOT_DEFINED is found under -1.
         */
        public static ZoomMode2 fromValue(int value) {
            return byValue.get(value);
        }
    }

    public enum GestureType {
        SCROLLING(1),
        PINCH(2),
        FLING(3),
        DOUBLE_TAP(4),
        PAGE_SLIDING(5),
        OTHER(0);

        GestureType(int value) {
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
}
