package com.soldebex.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewGroup;
import com.soldebex.pdf.controls.FindTextOverlay;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class PDFViewCtrl extends ViewGroup {

    public d.h.b.u mDocRenderer;

    public long nativeCtrl;
    public PDFDoc pdfDoc;
    public ViewEventListener eventListener;
    public Matrix pageMatrix;
    public GestureHandler currentViewMode;

    public boolean stateChanged;

    public PointF lastTouchPoint;

    public CopyOnWriteArrayList<PageChangeListener> pageChangeListeners;
    public CopyOnWriteArrayList<DrawListener> drawListeners;
    public ArrayList<CanvasSizeListener> canvasSizeListeners;
    public GestureListener viewMode;
    public boolean hasPendingScroll;
    public boolean animating;
    public int currentPage2;
    public boolean isLayoutPending;
    public int cachedHorizontalOffset;
    public int mLayoutMode;
    public int firstVisiblePage;
    public RectF visibleRect;
    public int tilingWidth;
    public int canvasWidth;
    public int canvasHeight2;
    public boolean drawingPaused;
    public boolean doubleTapPending;
    public Bitmap backBuffer;
    public int lastPageIndex;

    public interface DrawListener {
        public void refresh();
    }

    public interface TextSearchListener {
    }

    public interface Action {
        void run();
    }

    /**
     * Holds the view only weakly, so a queued search-progress message does not keep a detached
     * view alive. If the view has been collected, the message is dropped.
     */
    public static final class FindTextHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public FindTextHandler(PDFViewCtrl ctrl) {
            super();

            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message message) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }

            TextSearchListener overlay = ctrl.findTextOverlay;
            if (overlay != null) {
                final long nativeCtrl = ctrl.nativeCtrl;
                double progress = GetFindTextProgress(nativeCtrl);
                // Scales a 0..1 fraction to a whole percent, e.g. 0.5 gives 50 and 0.999 gives 99.
                // A negative progress value skips the overlay.
                int percentage = (int)((float) progress * 100f);
                if (percentage >= 0) {
                    Objects.requireNonNull((FindTextOverlay) overlay);
                }
            }
        }
    }


    public static final class CustomEventHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public CustomEventHandler(PDFViewCtrl ctrl) {
            super();

            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message m) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }

            ViewEventListener listener = ctrl.eventListener;
            if (listener != null) {
                // The message contents are not read, and the listener always receives null.
                listener.onCustomEvent(null);
            }
        }
    }

    public static final class PageRenderHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public PageRenderHandler(PDFViewCtrl ctrl) {
            super();

            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message m) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }

            ArrayList<AreaListener> areaListeners = ctrl.mAreaListeners;
            if (areaListeners == null) {
                return;
            }

            // The payload must be a Vector ordered as page number, pixel int array, width and
            // height. Any other object is ignored, and elements of other types throw
            // ClassCastException.
            if (m.obj instanceof Vector<?>) {
                @SuppressWarnings("unchecked")
                Vector<Object> args = (Vector<Object>)m.obj;
                int pageNum = (Integer)args.elementAt(0);
                int[] bufBmp = (int[])args.elementAt(1);
                int width = (Integer)args.elementAt(2);
                int height = (Integer)args.elementAt(3);
                // Every area listener receives the same pixel array, not a copy.
                for (AreaListener l : areaListeners) {
                    l.onAreaChanged(pageNum, bufBmp, width, height);
                }
            }
        }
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
     * Defines possible options for overprint control.
     */
    public enum OverprintMode {
        OFF(0),

        ON(1),

        PDFX(2),
        ;

        OverprintMode(int value) {
            this.value = value;
        }

        final public int value;
    }


    /**
     * The possible clip modes for page content.
     */
    public enum ClipMode {
        STRUCTURAL(0),

        RECTANGULAR(1),
        ;
        final public int value;
        ClipMode(int value) {
            this.value = value;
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
            zoomToPoint(e.getX(), e.getY(), zoom);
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
        // The flag is stored in drawingPaused; any effect comes from code that reads that field.
        this.drawingPaused = enabled;
    }

    /**
     * Sets whether to enable touch zooming.
     *
     * @param enabled whether to enable this forms of interaction
     */
    public void setZoomEnabled(boolean enabled) {
        // Only records the flag in hasPendingScroll; touch handling reads it later.
        hasPendingScroll = enabled;
    }

    /**
     * Sets the vertical align for the page block.
     *
     * @param align the vertical align for the page
     */
    public void setVerticalAlign(int align) {
        final long nativeCtrl = this.nativeCtrl;
        SetVerticalAlign(nativeCtrl, align);
    }

    /**
     * Text selection backed by a native handle.
     */
    public class Selection {
        public long handle;

        public Selection(long handle, Object annotOrNull) {
            this.handle = handle;
        }

        public String getText() {
            // Each call goes back to the native selection handle; the text is not cached.
            return SelectionGetAsUnicode(handle);
        }

        public double[] getQuads() {
            return SelectionGetQuads(handle);
        }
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

    

    /**
     * Defines a page change listener.
     */
    public interface PageChangeListener {
        /**
         * Called when current page is changed.
         *
         * @param oldPage  the old page
         * @param currPage the current page
         * @param layout the page layout
         */
        void onPageChanged(int oldPage, int currPage, PageLayout layout);
    }

    /**
     * Defines a Canvas size listener.
     */
    public interface CanvasSizeListener {

        /**
         * Called when the canvas of this view changed.
         */
        void onCanvasSizeChanged();
    }
}
