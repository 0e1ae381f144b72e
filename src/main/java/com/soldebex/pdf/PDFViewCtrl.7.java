package com.soldebex.pdf;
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
import com.soldebex.filters.Filter;
import com.soldebex.pdf.controls.FindTextOverlay;
import com.soldebex.sdf.Obj;
import com.soldebex.sdf.ObjSet;
import com.soldebex.sdf.SecurityHandler;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;

public class PDFViewCtrl extends ViewGroup {

    public static final String TAG = PDFViewCtrl.class.getName();

    public PasswordDialog loadingDialog;
    public float flingDistance;
    // cumulative scroll offsets of the pages on the canvas, used in maintain zoom mode
    public int[] canvasPageOffsets;
    public boolean pendingLayout;
    public int lastPage;
    public float densityScale;
    public int touchSlop;
    public float fitZoomScale;
    public float maxZoomRatio;
    public boolean isDrawing;
    public final Lock canvasLock;
    public int pageWidth;
    public int pageHeight;
    public int firstVisiblePage;
    public int cachedVerticalRange;
    public int horizontalOffset;
    public int cachedHorizontalOffset;
    public int cachedHorizontalRange;
    public int canvasHeight;
    public int cachedVerticalOffset;
    public int cachedVerticalOffset2;
    public RectF visibleRect;
    public SparseArray<RectF> pageRects2;
    // this mutex protects reading/writing doc-related state
    public final Lock docLock;
    public boolean isCanvasCacheEnabled;
    public SparseIntArray mPageOrder;
    public boolean pageOffsetsComputed;
    public final LayoutHandler layoutHandler;
    public final FindTextHandler findTextHandler2;
    public boolean isAnimating2;
    public int mLayoutMode;
    public boolean doubleTapPending;
    public CopyOnWriteArrayList<PageChangeListener> pageChangeListeners;
    public double minZoom;
    public double maxZoom;
    public ZoomMode viewMode;
    public double currentFitZoom;
    public double fitZoom;
    public double fitZoomX;
    public double currentZoom;
    public ZoomMode2 currentViewMode;
    public PagePresentationMode presentationMode;
    public int lastPageIndex;
    public Paint pagePaint;
    public int canvasWidth;
    public Paint annotPaint;
    public Paint backgroundPaint2;
    public PDFDoc pdfDoc;
    public d.h.b.t tileManager;
    public OverScroller scroller;
    public OverScroller zoomScroller;
    public PageLayoutInfo pageLayout;
    public boolean isRightToLeft;
    public long nativeCtrl;

    /**
     * Holds the view only weakly, so queued messages do not keep a detached view alive. Messages
     * that arrive after the view is collected are ignored.
     */
    public static final class FindTextHandler extends Handler {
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

    /**
     * The weak reference lets queued render messages outlive the view without keeping it alive.
     */
    public static final class PageRenderHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null && ctrl.mAreaListeners != null) {
                Object obj = msg.obj;
                // Only Vector payloads are handled, laid out as page number, int[] rect, available
                // width and available height. Any other message object is ignored.
                if (obj instanceof Vector) {
                    Vector data = (Vector) obj;
                    int page = (Integer) data.elementAt(0);
                    int[] rect = (int[]) data.elementAt(1);
                    int availW = (Integer) data.elementAt(2);
                    int availH = (Integer) data.elementAt(3);
                    for (RenderListener listener : ctrl.mAreaListeners) {
                        listener.onAreaChanged(page, rect, availW, availH);
                    }
                }
            }
        }

        public PageRenderHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }
    }

    public static class HttpRequestOptions {
        public ObjSet objSet;
        public Obj options;

        public HttpRequestOptions() {
            try {
                // The options dictionary belongs to objSet. If creation fails, the error is
                // printed and options stays null.
                options = (objSet = new ObjSet()).createDict();
            } catch (PDFNetException e) {
                System.err.println("Error Occurred when creating HTTPRequestOptions.");
            }
        }
    }

    public interface DocumentListener {}

    public interface ScrollListener {
        /**
         * Called when the scroll offset changes.
         * @param l the new X scroll offset value
         * @param t the new Y scroll offset value
         */
        void onScrollOffsetChanged(int l, int t);
    }

    public enum ZoomMode {
        ABSOLUTE(1),
        RELATIVE(2),
        NONE(3);

        ZoomMode(int x) {}
    }

    public enum OverprintMode {
        OFF(0),
        ON(1),
        PDFX(2);

        public final int value;

        OverprintMode(int x) {
            value = x;
        }
    }

    public enum ClipMode {
        STRUCTURAL(0),
        RECTANGULAR(1);

        public final int value;

        ClipMode(int x) {
            value = x;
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
            valueMap = new SparseArray<>(9);
            for (PagePresentationMode mode : PagePresentationMode.values()) {
                valueMap.put(mode.value, mode);
            }
        }

        PagePresentationMode(int x) {
            value = x;
        }

        /**
         * Returns null for a value that has no matching mode.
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
            for (ZoomMode2 type : ZoomMode2.values()) {
                byValue.put(type.value, type);
            }
        }

        ZoomMode2(int x) {
            value = x;
        }

        /**
         * Returns null for an unknown value. -1 maps to NOT_DEFINED.
         */
        public static ZoomMode2 fromValue(int x) {
            return byValue.get(x);
        }
    }

    public static final class ModeValues {
        public static final int[] values = {1, 2, 3, 4};

        protected ModeValues() {}
    }

    /**
     * Returns the scroll offset along the layout axis at which the given page starts. In maintain
     * zoom mode the offsets come from the per-canvas pixel sizes; otherwise they are computed from
     * the uniform pageWidth or pageHeight. Returns 0 when no canvas sizes are available, and for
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
                    int[] offsets = canvasPageOffsets;
                    // Each slot holds the running total of canvas size plus spacing. For example,
                    // with canvas sizes of 800 and spacing of 10, SINGLE mode gives offsets 0,
                    // 810, 1620, and so on.
                    total += (int) allCanvasPixelSizes[sizeIndex] + spacing;
                    offsets[slot] = total;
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
                int pageSize = vertical ? pageHeight : pageWidth;
                // Pages 1 and 2 give 0 preceding spreads, and pages 3 and 4 give 1.
                precedingPages = (pageNum + 1) / 2 - 1;
                pagesExtent = pageSize * precedingPages;
                layout = pageLayout;
            } else {
                int pageSize = vertical ? pageHeight : pageWidth;
                // Pages 2 and 3 give 0 preceding spreads, and pages 4 and 5 give 1. Page 1 gives
                // -1.
                precedingPages = pageNum / 2 - 1;
                pagesExtent = pageSize * precedingPages;
                layout = pageLayout;
            }
        } else {
            int pageSize = vertical ? pageHeight : pageWidth;
            precedingPages = pageNum - 1;
            pagesExtent = pageSize * precedingPages;
            layout = pageLayout;
        }
        // For example, in SINGLE mode with pageHeight 1000 and spacing 20, page 3 starts at 2 * 20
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

        lastPageIndex = -5422;
        pagePaint.setColor(lastPageIndex);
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
                    long handlerPtr = PDFDoc.GetSecurityHandler(doc.handle);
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
                        if (loadingDialog == null)
                            loadingDialog = new PasswordDialog(getContext());

                        loadingDialog.pdfDoc = doc;
                        loadingDialog.attemptCount = 0;
                        loadingDialog.show();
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
                if (isAnimating2 && pdfDoc != null) {
                    int l = getScrollX();
                    int t = getScrollY();

                    if (isVerticalLayout(mode)) {
                        if (isCanvasCacheEnabled) {
                            cachedVerticalOffset = getPageScrollOffset(getCurCanvasId());
                        }
                        if (t >= cachedVerticalOffset && isPageEdgeReached())
                            t -= cachedVerticalOffset;

                    } else {
                        if (isCanvasCacheEnabled) {
                            horizontalOffset = getPageScrollOffset(getCurCanvasId());
                        }
                        if (l >= horizontalOffset && isPageEdgeReached())
                            l -= horizontalOffset;
                    }

                    int dx = l - getHorizontalScroll();
                    int dy = t - getVerticalScroll();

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
                fitZoom = clampMinZoom(currentFitZoom);
                fitZoomX = getRefZoomForFit();
                currentZoom = clampMinZoom(fitZoomX);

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
     * canvases, a base value comes from their page rects, clamped at 0. An entry in mPageOrder
     * overrides any canvas other than the current one. Later canvases with no entry give 0.
     */
    public int getCrossScrollOffsetInCanvas(int pageNum) {
        boolean maintainZoom = this.isCanvasCacheEnabled;
        int offset = 0;
        if (maintainZoom) {
            PageLayoutInfo layout = pageLayout;
            if (layout.hasCanvas) {
                int currentCanvas = layout.currentCanvasId;
                int pageIndex = getNextPageIndex(pageNum);
                if (pageIndex == currentCanvas) {
                    offset = pageLayout.crossScrollOffset;
                } else if (pageIndex < currentCanvas) {
                    double[] rects = pageRectsByCanvas.get(pageIndex);
                    if (rects != null) {
                        offset = Math.max(0, getPageFromPoints(rects) - pageHeight);
                    }
                }
                if (pageIndex != currentCanvas) {
                    // Integer.MIN_VALUE marks a missing entry, so a stored MIN_VALUE cannot be
                    // told apart from none.
                    int cached = mPageOrder.get(pageIndex, Integer.MIN_VALUE);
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
}
