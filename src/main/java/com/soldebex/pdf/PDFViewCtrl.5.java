package com.soldebex.pdf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.soldebex.common.Matrix2D;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.controls.FindTextOverlay;
import com.soldebex.sdf.Obj;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import pdfview.render.tiles.Tile;

public class PDFViewCtrl extends ViewGroup {
    public float M0;
    public int T0;
    public float W0;
    // The annotation manager
    public ExternalAnnotManager e;
    public int i2;
    public float o1;
    public boolean q1;
    public boolean r1;
    public boolean w;
    public int v0;
    public int w0;
    public int x0;
    public int y0_2;
    public int C0;
    public int D0;
    public int G0;
    public RectF I0;
    public boolean m2;
    public final l0 d3;
    public final v0 i3;
    public boolean s;
    public boolean S;
    public boolean U;
    public boolean t1;
    public double b1;
    public double c1;
    public e0 d1;
    public double e1;
    public double f1;
    public double h1;
    public double i1;
    // Current page presentation mode
    public r Q1;
    public Paint i0;
    public Paint l0;
    // The document being viewed
    public PDFDoc c;
    public OverScroller f;
    public boolean V1;
    public o0 Z1;
    public boolean d2;
    // Native view handle
    public long P2;

    /**
     * Each handler holds the view weakly, so pending messages do not keep it alive. Messages that
     * arrive after collection are dropped.
     */
    public static final class v0 extends Handler {
        public final WeakReference<PDFViewCtrl> a;

        @Override
        public final void handleMessage(Message message) {
            PDFViewCtrl ctrl = a.get();
            if (ctrl != null && ctrl.v1 != null
                    && (int) ((float) PDFViewCtrl.GetFindTextProgress(ctrl.P2) * 100.0F) >= 0) {
                Objects.requireNonNull((FindTextOverlay) ctrl.v1);
            }
        }

        public v0(PDFViewCtrl ctrl) {
            a = new WeakReference<>(ctrl);
        }
    }

    public static final class w0 extends Handler {
        public final WeakReference<PDFViewCtrl> a;

        @Override
        public final void handleMessage(Message message) {
            PDFViewCtrl ctrl = a.get();
            if (ctrl != null && ctrl.G1 != null) {
                // obj must be a Vector of Integer, int[], Integer, Integer in that order, or a
                // ClassCastException is thrown; any other object is ignored.
                Object obj = message.obj;
                if (obj instanceof Vector) {
                    Vector<?> vector = (Vector<?>) obj;
                    int first = (Integer) vector.elementAt(0);
                    int[] values = (int[]) vector.elementAt(1);
                    int second = (Integer) vector.elementAt(2);
                    int third = (Integer) vector.elementAt(3);
                    for (a0 listener : ctrl.G1) {
                        listener.a(first, values, second, third);
                    }
                }
            }
        }

        public w0(PDFViewCtrl ctrl) {
            a = new WeakReference<>(ctrl);
        }
    }

    public static final class x0 extends Handler {
        public final WeakReference<PDFViewCtrl> a;

        @Override
        public final void handleMessage(Message message) {
            PDFViewCtrl ctrl = a.get();
            if (ctrl != null) {
                b0 listener = ctrl.N1;
                if (listener != null) {
                    listener.onCustomEvent(null);
                }
            }
        }

        public x0(PDFViewCtrl ctrl) {
            a = new WeakReference<>(ctrl);
        }
    }

    public static final class i0 extends Handler {
        public final WeakReference<PDFViewCtrl> a;

        @Override
        public final void handleMessage(Message message) {
            PDFViewCtrl ctrl = a.get();
            if (ctrl != null) {
                CopyOnWriteArrayList<i> list = ctrl.D1;
                if (list != null && ctrl.E1) {
                    // E1 is cleared before notifying, so each time it is set the listeners are
                    // called only once; u2.e() runs on every message.
                    ctrl.E1 = false;
                    for (i listener : list) {
                        listener.m();
                    }
                }
                ctrl.u2.e();
            }
        }

        public i0(PDFViewCtrl ctrl) {
            a = new WeakReference<>(ctrl);
        }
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

    public interface s {
        void onScrollOffsetChanged(int offsetX, int offsetY);
    }

    public enum r {
        SINGLE(1),
        SINGLE_CONT(2),
        FACING(3),
        FACING_CONT(4),
        FACING_COVER(5),
        FACING_COVER_CONT(6),
        SINGLE_VERT(7),
        FACING_VERT(8),
        FACING_COVER_VERT(9);

        public static SparseArray<r> m;
        public final int c;

        static {
            m = new SparseArray<>(9);
            for (r mode : values()) {
                m.put(mode.c, mode);
            }
        }

        r(int value) {
            c = value;
        }

        /**
         * Returns null for a value with no matching mode.
         */
        public static r b(int value) {
            return m.get(value);
        }
    }

    public enum t {
        FIT_PAGE(0),
        FIT_WIDTH(1),
        FIT_HEIGHT(2),
        ZOOM(3),
        NOT_DEFINED(-1);

        public static SparseArray<t> i;
        public final int c;

        static {
            i = new SparseArray<>(5);
            for (t mode : values()) {
                i.put(mode.c, mode);
            }
        }

        t(int value) {
            c = value;
        }

        /**
         * Returns null for an unknown value; NOT_DEFINED maps from -1.
         */
        public static t b(int value) {
            return i.get(value);
        }
    }

    /**
     * Returns the current page number.
     * @return The current page number.
     */
    public int getCurrentPage() {
        PDFDoc doc = c;
        if (doc != null) {
            if (V1) {
                o0 layout = Z1;
                if (layout.b) {
                    return layout.t;
                }
            }
            if (!f.isFinished() && s) {
                if (!D0(Q1)) {
                    r mode = Q1;
                    if (mode != r.FACING && mode != r.FACING_CONT && mode != r.FACING_COVER
                            && mode != r.FACING_COVER_CONT && mode != r.FACING_VERT
                            && mode != r.FACING_COVER_VERT) {
                        return GetCurrentPage(P2);
                    }
                }
                int left = getScrollX();
                int top = getScrollY();
                // The result holds five doubles per page: page number, then x1, y1, x2, y2 in
                // scroll coordinates.
                double[] pageRects = w((double) left, (double) top, v0 + left, w0 + top);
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
                        // Clips each page to the viewport [left, left+v0] x [top, top+w0].
                        // Example: viewport 1000x800 at (0,0) and page y from -200 to 600 clips to
                        // an area of 800*600 = 480000.
                        if (x1 < left) {
                            x1 = left;
                        }
                        if (y1 < top) {
                            y1 = top;
                        }
                        if (x2 > left + v0) {
                            x2 = v0 + left;
                        }
                        if (y2 > top + w0) {
                            y2 = w0 + top;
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
            return GetCurrentPage(P2);
        }
        // With no document the current page is reported as 0.
        return 0;
    }

    public Matrix2D getDeviceTransform() {
        long ptr = GetDeviceTransform(P2, -1);
        return new Matrix2D(ptr);
    }

    /**
     * Gets the horizontal scroll position.
     *
     * @return The horizontal position to which the view is scrolled.
     */
    public int getHScrollPos() {
        // Continuous mode reports its own offset instead of the view scroll.
        if (m2) {
            return T0();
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
        ExternalAnnotManager annotMgr = e;
        if (annotMgr != null) {
            return ExternalAnnotManager.GetNextRedoInfo(annotMgr.a);
        }
        return GetNextRedoInfo(P2);
    }

    /**
     * Returns the name of the next undo operation.
     *
     * @return Name of the undo operation
     */
    public String getNextUndoInfo() {
        ExternalAnnotManager annotMgr = e;
        if (annotMgr != null) {
            return ExternalAnnotManager.GetNextUndoInfo(annotMgr.a);
        }
        return GetNextUndoInfo(P2);
    }

    /**
     * Returns the OCG context used to configure visibility of OCGs.
     *
     * @return the OCG context, or null if there is none.
     */
    public com.soldebex.pdf.ocg.Context getOCGContext() {
        long ctx = GetOCGContext(P2);
        // A zero native handle means there is no context.
        return ctx == 0L ? null : new com.soldebex.pdf.ocg.Context(ctx, this);
    }

    public int getSlidingScrollX() {
        o0 layout = Z1;
        // Zero when no sliding transition is active.
        return layout.b ? layout.H : 0;
    }

    public int getSlidingScrollY() {
        o0 layout = Z1;
        return layout.b ? layout.I : 0;
    }

    /**
     * Gets the vertical scroll position.
     *
     * @return The vertical position to which the view is scrolled.
     */
    public int getVScrollPos() {
        if (m2) {
            return W0();
        }
        return getScrollY();
    }

    public int[] getVisiblePagesInTransition() {
        if (Z1.b) {
            // While sliding, the visible set is the union of the previous, current and next
            // canvases' pages, with no duplicates and in that order.
            int scrollX = v0 != x0 && !m2 ? C0 : getScrollX();
            int scrollY = w0 != y0_2 && !m2 ? G0 : getScrollY();
            int currentCanvasId;
            if (t(Q1)) {
                currentCanvasId = i0(scrollY);
            } else {
                currentCanvasId = i0(scrollX);
            }
            int prevCanvasId = Z1.q(currentCanvasId);
            int nextCanvasId = Z1.t(currentCanvasId);
            ArrayList<Integer> visiblePages = new ArrayList<>();
            for (Integer pageId : l0(prevCanvasId)) {
                if (!visiblePages.contains(pageId)) {
                    visiblePages.add(pageId);
                }
            }
            for (Integer pageId : l0(currentCanvasId)) {
                if (!visiblePages.contains(pageId)) {
                    visiblePages.add(pageId);
                }
            }
            for (Integer pageId : l0(nextCanvasId)) {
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
        return GetVisiblePages(P2);
    }

    public void h0(ActionParameter ap) {
        // Page and zoom are captured before ExecuteAction, because the action may change both.
        int oldPageNum = getCurrentPage();
        Obj oldAction = ap.a.b();
        HashSet<Long> calledActions = new HashSet<>();
        double currentZoom = getZoom();
        ExecuteAction(P2, ap.b);
        if (u(oldAction, calledActions)) {
            // In continuous mode the zoom from before the action is kept.
            double newZoom = !m2 ? getZoom() : currentZoom;
            int[] visiblePages = GetVisiblePages(P2);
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
                double[] pagePts = U(0.0, 0.0, oldAnchorPageNum);
                anchorX = pagePts[0];
                anchorY = pagePts[1];
            } else {
                anchorY = 0.0;
                anchorX = 0.0;
            }
            int pageNum = getCurrentPage();
            if (pageNum != oldPageNum) {
                d1(pageNum);
            }

            // Keep the zoom within prescribed range
            double lowerBound = this.b1;
            double higherBound = this.c1;
            // Relative bounds scale the base limits. Example: b1=0.5 with e1=2 gives a lower bound
            // of 1.0. Continuous mode uses h1/i1 and the others use e1/f1.
            if (this.d1 == e0.RELATIVE) {
                if (m2) {
                    lowerBound = this.b1 * this.h1;
                    higherBound = this.c1 * this.i1;
                } else {
                    lowerBound = this.b1 * this.e1;
                    higherBound = this.c1 * this.f1;
                }
            }
            if (newZoom < lowerBound) {
                newZoom = lowerBound;
            } else if (newZoom > higherBound) {
                newZoom = higherBound;
            }
            f1(newZoom);

            if (oldAnchorPageNum > 0) {
                double[] screenPoint = S(anchorX, anchorY, oldAnchorPageNum);
                double scrollDeltaX = screenPoint[0];
                double scrollDeltaY = screenPoint[1];
                scrollTo(T0() + (int) scrollDeltaX, W0() + (int) scrollDeltaY);
            }

            // needed for relative zoom
            this.f1 = a(this.e1 = I0());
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
    public boolean h1(int xClient, int yClient, double zoom, boolean autoTranslate, boolean smoothZoom) {
        // Without smooth zoom no animation runs and onDoubleTapZoomAnimationBegin is never fired.
        if (!smoothZoom) {
            return !autoTranslate ? g1(xClient, yClient, zoom) : o(xClient, yClient, zoom);
        }

        i.zooming = true;
        if (m2) {
            if (t(Q1)) {
                F0 = s0(getCurCanvasId());
            } else {
                B0 = s0(getCurCanvasId());
            }
        }
        W(F0);
        float x = xClient;
        float y = yClient;
        K(x, y);
        F(x, y);
        boolean wasZoomed;
        if (!autoTranslate) {
            wasZoomed = g1(xClient, yClient, zoom);
        } else {
            wasZoomed = o(x, y, zoom);
        }
        if (wasZoomed) {
            M0();
            g(F0);
            V();
            // The start rectangles are shifted by the same canvas offsets B0 and F0 before the
            // animation is started from them.
            if (!D0(Q1)) {
                RectF visible = I0;
                visible.left += B0;
                visible.right += B0;
                visible.top += F0;
                visible.bottom += F0;
                for (int index = 0; index < K0.size(); index++) {
                    RectF rect = K0.valueAt(index);
                    rect.left += B0;
                    rect.right += B0;
                    rect.top += F0;
                    rect.bottom += F0;
                }
            }
            // The callback fires only when a zoom actually happened.
            b0 listener = N1;
            if (listener != null) {
                listener.onDoubleTapZoomAnimationBegin();
            }
            i.start(H0, I0, J0, K0);
            u_2 = true;
        }
        return wasZoomed;
    }

    public final void drawFullResTileForCanvas(Canvas canvas, int canvasId) {
        try {
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            x2.set(scrollX, scrollY, v0 + scrollX, w0 + scrollY);
            double[] pages = w2.get(canvasId);
            if (pages != null && pages.length != 0) {
                int count = pages.length;
                boolean isVert = t(Q1);
                int horizOffset;
                if (isVert) {
                    horizOffset = 0;
                } else {
                    horizOffset = s0(canvasId);
                }
                int vertScroll = getScrollY();
                int vertOffset;
                if (isVert) {
                    vertOffset = s0(canvasId);
                } else {
                    vertOffset = 0;
                }
                int horizScroll = getScrollX();
                o0 layout = Z1;
                int currentCanvas = layout.z;
                int xOffset;
                int yOffset;
                if (m2) {
                    if (canvasId == currentCanvas) {
                        if (!isVert) {
                            yOffset = layout.I;
                            xOffset = 0;
                        } else {
                            xOffset = layout.H;
                            yOffset = 0;
                        }
                    } else if (canvasId >= currentCanvas) {
                        xOffset = 0;
                        yOffset = 0;
                    } else if (!isVert) {
                        yOffset = Math.max(0, d(pages) - w0);
                        xOffset = 0;
                    } else {
                        xOffset = Math.max(0, D(pages) - v0);
                        yOffset = 0;
                    }
                    if (canvasId != currentCanvas) {
                        // Integer.MIN_VALUE marks "no stored offset" for this canvas, so the
                        // defaults above stay in effect.
                        int storedX = n2.get(canvasId, Integer.MIN_VALUE);
                        int storedY = o2.get(canvasId, Integer.MIN_VALUE);
                        if (!isVert) {
                            if (storedY != Integer.MIN_VALUE) {
                                yOffset = storedY;
                            }
                        } else if (storedX != Integer.MIN_VALUE) {
                            xOffset = storedX;
                        }
                    }
                } else if (!layout.B && !layout.C && !layout.D || canvasId != currentCanvas) {
                    xOffset = 0;
                    yOffset = 0;
                } else {
                    xOffset = layout.H;
                    yOffset = layout.I;
                }

                // area of the canvas on the view
                if (isVert) {
                    C2.set(horizScroll, vertOffset, v0 + horizScroll, w0 + vertOffset);
                } else {
                    C2.set(horizOffset, vertScroll, v0 + horizOffset, w0 + vertScroll);
                }

                // pages holds groups of five doubles: page number, then x1, y1, x2, y2. Left and
                // top are rounded while right and bottom are truncated.
                for (int index = 0; index < count; index += 5) {
                    int pageNum = (int) pages[index];
                    int left = C2.left;
                    int top = C2.top;
                    y2.set((int) (pages[index + 1] + 0.5) + left - xOffset,
                            (int) (pages[index + 2] + 0.5) + top - yOffset,
                            (int) pages[index + 3] + left - xOffset,
                            (int) pages[index + 4] + top - yOffset);
                    // z2 keeps the unclipped page rect, so after intersect A2 is the visible part
                    // relative to the page origin, the coordinate space the tiles use.
                    z2.set(y2);
                    if (y2.intersect(x2)) {
                        A2.set(y2.left - z2.left, y2.top - z2.top, y2.right - z2.left, y2.bottom - z2.top);
                        for (Tile tile : l.i(pageNum, 0)) {
                            B2.set(tile.x, tile.y, tile.width + tile.x, tile.height + tile.y);
                            if (B2.intersect(A2)) {
                                k(canvas, tile, 0, 0);
                            }
                        }
                        for (Tile tile : l.i(pageNum, 1)) {
                            B2.set(tile.x, tile.y, tile.width + tile.x, tile.height + tile.y);
                            // Layer-1 tiles whose objId is in G are not drawn; j1 removes an id
                            // from G to bring it back.
                            if (B2.intersect(A2) && !G.contains(tile.objId)) {
                                k(canvas, tile, 0, 0);
                            }
                        }
                    }
                }

                // fill the gap left by the sliding offset
                if (!m2 && (xOffset > 0 || yOffset > 0)) {
                    if (isVert) {
                        D2.set(0, vertOffset - yOffset, v0, vertOffset);
                    } else {
                        D2.set(horizOffset - xOffset, 0, horizOffset, w0);
                    }
                    canvas.drawRect(D2, i0);
                }
            }
        } catch (Exception ex) {
            Log.e("PDFNet", "drawFullResTileForCanvas error for canvas " + canvasId + ": " + ex.toString());
        }
    }

    public final int i0(int position) {
        r mode = getPagePresentationMode();
        boolean isVert = t(mode);
        boolean isRTL = !isVert && d2;
        int pageCount = getPageCount();
        if (m2) {
            int low = 1;
            int high;
            int step;
            int first;
            int total;
            if (mode != r.FACING && mode != r.FACING_VERT) {
                if (mode != r.FACING_COVER && mode != r.FACING_COVER_VERT) {
                    step = 1;
                    first = 1;
                    total = pageCount;
                    high = pageCount;
                } else {
                    high = (pageCount + 2) / 2;
                    total = C0(pageCount) ? pageCount + 1 : pageCount;
                    step = 2;
                    first = 1;
                }
            } else {
                high = (pageCount + 1) / 2;
                total = C0(pageCount) ? pageCount + 1 : pageCount;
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
                if (s0(candidate) <= position) {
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

        // Adding 0.5 rounds the position before the division truncates. Example: v0=1000, Z1.k=20,
        // position 2100 gives 2100.5/1020 = 2, so canvas 3 in single mode, 6 in facing and 5 in
        // cover mode; results are clamped to the valid range.
        float pos = position + 0.5F;
        int canvasId = getCurCanvasId();
        if (mode != r.SINGLE && mode != r.SINGLE_VERT) {
            if (mode == r.FACING || mode == r.FACING_VERT) {
                int last = C0(getPageCount()) ? getPageCount() : getPageCount() + 1;
                int index = ((int) (pos / (isVert ? w0 : v0 + Z1.k)) + 1) << 1;
                canvasId = Math.max(2, Math.min(index, last));
            } else if (mode == r.FACING_COVER || mode == r.FACING_COVER_VERT) {
                int last = C0(getPageCount()) ? getPageCount() + 1 : getPageCount();
                int index = (((int) (pos / (isVert ? w0 : v0 + Z1.k)) + 1) << 1) - 1;
                canvasId = Math.max(1, Math.min(index, last));
            }
        } else {
            int index = (int) (pos / (isVert ? w0 : v0 + Z1.k)) + 1;
            canvasId = Math.max(1, Math.min(index, getPageCount()));
        }
        // Mirrors the id for right-to-left layout. isRTL is false in the vertical modes, so only
        // FACING and FACING_COVER need a page-count adjustment here.
        if (isRTL) {
            int pgCount = getPageCount();
            int ofs = 1;
            if (getPagePresentationMode() == r.FACING) {
                if (!C0(pgCount)) {
                    pgCount++;
                }
                ofs = 2;
            } else if (getPagePresentationMode() == r.FACING_COVER && C0(pgCount)) {
                pgCount++;
            }
            canvasId = pgCount - canvasId + ofs;
        }
        return canvasId;
    }

    public void j1(Annot annot) {
        if (r2) {
            G.remove(annot.a);
            invalidate();
            return;
        }
        ShowAnnotation(P2, annot.a);
    }

    public final void setDocHelper(PDFDoc doc, boolean preserveSnapshotList) throws PDFNetException {
        N();
        // unlock sits in finally so a failure while clearing the caches cannot leave j_3 held.
        j_3.lock();
        try {
            l.n(2);
            m_2.c();
        } finally {
            j_3.unlock();
        }
        // With preserveSnapshotList the native view keeps its document and only the Java reference
        // changes.
        if (!preserveSnapshotList) {
            try {
                // A null doc throws NullPointerException here, which the catch below turns into a
                // PDFNetException.
                SetDoc(P2, doc.a);
                c = doc;
            } catch (Exception ex) {
                // The reference is cleared and the view invalidated before rethrowing, so nothing
                // keeps drawing the previous document.
                c = null;
                invalidate();
                throw new PDFNetException("", 0L, "PDFViewCtrl.java", "setDocHelper", ex.getMessage());
            }
        } else {
            c = doc;
        }
        // Reached with null only when preserveSnapshotList is true and doc was null.
        if (c == null) {
            throw new PDFNetException("", 0L, "PDFViewCtrl.java", "setDocHelper", "PDFDoc is null");
        }
        P();
        b0 listener = N1;
        if (listener != null) {
            L1 = true;
            listener.onControlReady();
        }
        // E1 makes the i0 handler call each listener's m() once on its next message.
        E1 = true;
        t_2 = true;
        a1 = true;
        requestLayout();
    }
}
