package com.soldebex.pdf;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.widget.OverScroller;
import com.soldebex.common.PDFNetException;
import viewer.page.cache.PageInfo;
import viewer.page.cache.PageInfoCache;
import java.lang.ref.WeakReference;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;

/**
 * PDFViewCtrl is used to display PDF documents using PDFNet's rendering module.
 * It is also responsible for zooming, scrolling, and other page navigation.
 */
public class PDFViewCtrl extends ViewGroup {

    // When set, outlines the area each thumbnail is drawn into.
    public static boolean l3 = false;

    // Holds the possible values of this type as plain ints.
    public enum s0 {
        ;

        public static final int[] c = {1, 2, 3, 4};
    }

    /**
     * How zoom limits are applied.
     */
    public enum e0 {

        /**
         * Absolute zoom limits.
         */
        ABSOLUTE(1),

        /**
         * Relative zoom limits.
         */
        RELATIVE(2),

        /**
         * No zoom limits.
         */
        NONE(3);

        e0(int value) {
        }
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

            if (ctrl.G1 != null && message.obj instanceof Vector) {
                @SuppressWarnings("unchecked")
                Vector<Object> data = (Vector<Object>) message.obj;
                // The Vector must hold, in order: an Integer page number, an int array, and the
                // canvas width and height as Integers. Other types throw ClassCastException.
                int pageNumber = (Integer) data.elementAt(0);
                int[] from = (int[]) data.elementAt(1);
                int canvasWidth = (Integer) data.elementAt(2);
                int canvasHeight = (Integer) data.elementAt(3);

                // Trigger all listeners
                for (a0 listener : ctrl.G1) {
                    listener.a(pageNumber, from, canvasWidth, canvasHeight);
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
            if (ctrl.N1 != null) {
                ctrl.N1.onCustomEvent(null);
            }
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
                ctrl.P0(ctrl.V);
                ctrl.T = true;
            }
        }
    }

    public float N0;
    public b0 N1;
    public int T0;
    public float W0;
    public float X0;
    public float Z0;
    public ExternalAnnotManager e;
    public int i2;
    public float l1;
    public float l2;
    public PointF n1;
    public float o1;
    public int p;
    public t p2;
    public boolean r1;
    public final Lock j_3;
    public int w0;
    public int x0;
    public int y0_2;
    public int B0;
    public int D0;
    public int F0;
    public RectF I0;
    public SparseArray<RectF> K0;
    public boolean e2;
    public boolean m2;
    // Saved horizontal and vertical scroll positions per canvas
    public SparseIntArray n2;
    public SparseIntArray o2;
    public android.graphics.Rect z2;
    public final g0 X2;
    public final l0 d3;
    public final j0 e3;
    public final v0 i3;
    public boolean s;
    public boolean r_2;
    public int I;
    public int J;
    public boolean N;
    public boolean a1;
    public CopyOnWriteArrayList<p> z1;  // Listeners for changes in the page number
    public q C1;
    // Minimum and maximum zoom factors
    public double b1;
    public double c1;
    public e0 d1;
    public double e1;
    public double f1;
    public double h1;
    public double i1;
    public t O1;
    public r Q1;
    public Paint m0;
    public PDFDoc c;
    public PageInfoCache m_2;
    public OverScroller f;
    public Matrix b0;
    public o0 Z1;
    public boolean d2;
    public long P2;

    /**
     * Switches to the given page view mode and keeps the zoom within its limits.
     */
    public final void m(t pageViewMode, boolean force) {
        // Nothing happens when the mode is unchanged, unless force is set.
        if (getPageViewMode() != pageViewMode || force) {
            // A running fling is stopped, and the scroll is snapped to the target position. Before
            // that, it is made local to the current canvas by removing that canvas offset along
            // the layout direction.
            if (!f.isFinished()) {
                f.forceFinished(true);
                if (s && c != null) {
                    int scrollX = getScrollX();
                    int scrollY = getScrollY();
                    if (t(Q1)) {
                        if (m2) {
                            F0 = s0(getCurCanvasId());
                        }
                        if (scrollY >= F0 && N0()) {
                            scrollY -= F0;
                        }
                    } else {
                        if (m2) {
                            B0 = s0(getCurCanvasId());
                        }
                        if (scrollX >= B0 && N0()) {
                            scrollX -= B0;
                        }
                    }
                    int dx = scrollX - T0();
                    int dy = scrollY - W0();
                    if (dx != 0 || dy != 0) {
                        scrollBy(dx, dy);
                    }
                }
            }
            SetPageViewMode(P2, pageViewMode.c);
            O1 = pageViewMode;
            requestLayout();

            // Prevent over zooming
            if (c != null && d1 == e0.RELATIVE) {
                double oldZoom = getZoom();
                e1 = I0();
                f1 = a(e1);
                double min = m2
                        ? b1 * h1 : b1 * e1;
                double max = m2
                        ? c1 * i1 : c1 * f1;
                if (oldZoom < min) {
                    f1(min);
                    return;
                } else if (oldZoom > max) {
                    f1(max);
                    return;
                }
            }

            J();
            scrollTo(T0(), W0());
        }
    }

    /**
     * Returns the annotation at the given view position.
     */
    public Annot m0(int x, int y) {
        if (c != null) {
            // Both distances go through b() before the lookup.
            double radius = b(15.0f);
            double tolerance = b(7.0f);

            // Any failure in the lookup gives null, the same as having no document.
            try {
                long annot = GetAnnotationAt(P2, x, y, radius, tolerance);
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
    public String n1(String filePath) {
        // When an external manager is set, its result is returned and the view's own snapshot is
        // not taken.
        if (e != null) {
            return ExternalAnnotManager.TakeSnapshot(e.a, filePath);
        }
        TakeSnapshot(P2, filePath);
        return null;
    }


    /**
     * Refreshes the current view.
     */
    public void o1() {
        Update(P2, false);
    }

    public final boolean p(int op, int pageNum, boolean instant) {
        boolean moved = false;
        try {
            if (c == null) {
                return false;
            }
            int oldPage = getCurrentPage();
            boolean singlePageMode = !D0(Q1);
            // Only op 0 passes pageNum to the native move, but the steps after the move still use
            // pageNum for every op. An op outside -2..2 moves nothing and returns false.
            switch (op) {
                case 0:
                    moved = SetCurrentPage(P2, pageNum);
                    break;
                case -1:
                    moved = GotoPreviousPage(P2);
                    break;
                case 1:
                    moved = GotoNextPage(P2);
                    break;
                case -2:
                    moved = GotoFirstPage(P2);
                    break;
                case 2:
                    moved = GotoLastPage(P2);
                    break;
            }
            if (moved) {
                if (!f.isFinished()) {
                    f.forceFinished(true);
                }
                if (singlePageMode) {
                    x0 = GetTilingRegionWidth(P2);
                    y0_2 = GetTilingRegionHeight(P2);

                    if (!r_2) {

                        // Reset initial zoom for different page size
                        if (oldPage != pageNum) {
                            // The base zoom is kept when Z1.G is set and a non-continuous facing
                            // mode moves by exactly one page, for example 3 to 4. It is also kept
                            // in m2 mode.
                            if (!m2
                                    && !(Z1.G
                                    && (getPagePresentationMode() == r.FACING_COVER || getPagePresentationMode() == r.FACING
                                    || getPagePresentationMode() == r.FACING_COVER_VERT || getPagePresentationMode() == r.FACING_VERT) && Math.abs(oldPage - pageNum) == 1)) {
                                e1 = I0();
                                f1 = a(e1);
                            }
                        }

                        C1 = q.END;
                        // Pending message 0 is removed first, so at most one is queued.
                        X2.removeMessages(0);
                        X2.sendEmptyMessage(0);

                        Z1.f = false;
                        int newPage = getCurrentPage();
                        X0();
                        if (N1 != null) {
                            N1.onPageTurning(Z1.y, newPage);
                        }
                    }
                }

                // In m2 mode the scroll of the canvas being left is stored under its index, so
                // returning to it can restore the same position.
                int oldIndex = w0(oldPage);
                int newIndex = w0(pageNum);
                if (m2 && oldIndex != newIndex) {
                    n2.put(oldIndex, T0());
                    o2.put(oldIndex, W0());
                }
                if (!r_2) {
                    int newX = n2.get(newIndex, Integer.MIN_VALUE);
                    int newY = o2.get(newIndex, Integer.MIN_VALUE);
                    // A saved position is restored only in single page m2 mode, when the canvas
                    // changed and both axes were saved. Integer.MIN_VALUE marks a missing value.
                    if (singlePageMode && m2 && newIndex != oldIndex &&
                            newX != Integer.MIN_VALUE && newY != Integer.MIN_VALUE) {
                        scrollTo(newX, newY);
                    } else if (instant) {
                        // With instant set, the move is animated by the scroller from the current
                        // position to the target.
                        f.startScroll(getScrollX(), getScrollY(), T0() - getScrollX(),
                                W0() - getScrollY());
                    } else {
                        scrollTo(T0(), W0());
                    }
                    invalidate();
                }
                if (m2) {
                    // In m2 mode h1 can only shrink and i1 can only grow across page moves, so the
                    // limits cover every page visited.
                    h1 = Math.min(h1, I(pageNum));
                    i1 = Math.max(i1, I(pageNum));

                    i1 = a(i1);
                } else {
                    e1 = I0();
                    f1 = a(e1);
                }
            }
            return moved;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public void r1() {
        UpdatePageLayout(P2);
        J();
        a1 = true;

        requestLayout();

        j_3.lock();
        try {
            PageInfoCache thumbManager2 = this.m_2;
            // The keys are copied first, so both loops run over the same fixed set of pages while
            // j_3 is held.
            int[] thumbSet = new int[thumbManager2.entries.size()];
            for (int i = 0; i < thumbSet.length; i++) {
                thumbSet[i] = thumbManager2.entries.keyAt(i);
            }

            // Every box is cleared first. A page out of range, or one whose lookup returns null,
            // keeps a null box, and for box 1 all boxes stay null.
            for (int page : thumbSet) {
                PageInfo info = m_2.get(page);
                info.box = null;
            }

            int box = getPageBox();
            if (box != 1) {
                boolean locked = false;
                try {
                    // locked is set only after a0() returns, so e0() runs only when a0()
                    // succeeded.
                    a0();
                    locked = true;
                    PDFDoc doc = getDoc();
                    for (int page : thumbSet) {
                        // Page numbers run from 1 to getPageCount(). Other keys are skipped.
                        if (page > 0 && page <= getPageCount()) {
                            PageInfo info = m_2.get(page);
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
                        e0();
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            j_3.unlock();
        }

        if (c != null && d1 == e0.RELATIVE) {

            // Remember whether rendering was still in progress
            boolean isRendering = true;
            try {
                isRendering = !IsFinishedRendering(P2, false);
            } catch (Exception ex) {
                // Nothing.
            }

            // The zoom is read before N() and the new limits, so the clamp compares against the
            // zoom that was in effect before.
            double oldZoom = getZoom();
            N();

            e1 = I0();
            f1 = a(e1);
            h1 = K0();
            i1 = a(h1);

            if (m2) {
                setPageViewMode(p2);
            }

            double minZoom = this.b1 * (m2 ? h1 : e1);
            double maxZoom = this.c1 * (m2 ? i1 : f1);

            // The two checks are not exclusive. If minZoom exceeds maxZoom, both apply and maxZoom
            // wins.
            if (oldZoom < minZoom) {
                f1(minZoom);
            }
            if (oldZoom > maxZoom) {
                f1(maxZoom);
            }

            if (isRendering) {
                Z0();
            }
        }
    }

    public final boolean s(Canvas canvas, int curCanvasId, boolean needThumb) {
        boolean drewAtLeastOnePage = false;
        try {
            // Offset of this canvas along the layout direction
            int scrOffsetX, scrOffsetY;

            if (t(Q1)) {
                scrOffsetX = 0;
                scrOffsetY = s0(curCanvasId);
            } else {
                scrOffsetX = s0(curCanvasId);
                scrOffsetY = 0;
            }

            double[] pageRectSet = w2.get(curCanvasId);
            // A canvas with no page rects draws nothing and returns false.
            if (pageRectSet == null) return drewAtLeastOnePage;

            // Each page takes five doubles: page number, xmin, ymin, xmax, ymax. For example, a
            // length of 10 gives 2 pages, and any trailing remainder is ignored.
            int pageCount = pageRectSet.length / 5;
            int pageno_per_view = Z1.z;

            int scrollX = 0;
            int scrollY = 0;
            if (m2) {
                if (t(Q1)) {
                    // Vertical layout
                    if (curCanvasId == pageno_per_view) {
                        scrollX = Z1.H;
                        scrollY = Z1.v + Z1.I - scrOffsetY;
                    } else if (curCanvasId < pageno_per_view) {
                        scrollY = Z1.v + Z1.I - scrOffsetY;
                    }
                    if (curCanvasId < pageno_per_view) {
                        // Earlier canvases are drawn scrolled to their far end, clamped at 0 so a
                        // content edge narrower than the view does not go negative.
                        scrollX = Math.max(0, D(pageRectSet) - v0);
                    }
                    // A saved offset for this canvas, if any, overrides the defaults above.
                    // Integer.MIN_VALUE means none is saved.
                    if (curCanvasId != pageno_per_view) {
                        int newScrollX = n2.get(curCanvasId, Integer.MIN_VALUE);
                        if (newScrollX != Integer.MIN_VALUE) {
                            scrollX = newScrollX;
                        }
                    }
                } else {
                    // Horizontal layout
                    if (curCanvasId == pageno_per_view) {
                        scrollX = Z1.v + Z1.H - scrOffsetX;
                        scrollY = Z1.I;
                    } else if (curCanvasId < pageno_per_view && !d2 || curCanvasId > pageno_per_view && d2) {
                        scrollX = Z1.v + Z1.H - scrOffsetX;
                    }
                    if (curCanvasId < pageno_per_view) {
                        scrollY = Math.max(0, d(pageRectSet) - w0);
                    }
                    if (curCanvasId != pageno_per_view) {
                        int newScrollY = o2.get(curCanvasId, Integer.MIN_VALUE);
                        if (newScrollY != Integer.MIN_VALUE) {
                            scrollY = newScrollY;
                        }
                    }
                }
            } else if (Z1.B || Z1.C || Z1.D) {
                if (curCanvasId == pageno_per_view) {
                    scrollX = Z1.H;
                    scrollY = Z1.I;
                }
            }

            for (int i = 0; i < pageCount; i++) {
                int offset = i * 5;
                int pagenum = (int) pageRectSet[offset];
                boolean pageCanvasSet = false;
                if (needThumb) {
                    Bitmap thumb = e(pagenum, E2);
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
                            // bounds. In m2 mode the scroll is not subtracted, because canvas
                            // coordinates are already local there.
                            canvas.clipRect(xmin + scrOffsetX - (m2 ? 0 : scrollX),
                                    ymin + scrOffsetY - (m2 ? 0 : scrollY),
                                    xmax + scrOffsetX - (m2 ? 0 : scrollX),
                                    ymax + scrOffsetY - (m2 ? 0 : scrollY),
                                    Region.Op.INTERSECT);
                            RectF tr = E2;
                            // E2 holds margins in thumbnail pixels that lie outside the page, so
                            // they are left out of the scale and added back around the page rect.
                            // For example, a 400-wide page rect with a 220-wide thumbnail and
                            // 10-pixel side margins gives a scale of 2 and an extended rect from
                            // xmin - 20 to xmax + 20.
                            float scaleX = pageCanvasWidth / (thumbWidth - tr.left - tr.right);
                            float newMinX = xmin - tr.left * scaleX;
                            float newMaxX = xmax + tr.right * scaleX;
                            float scaleY = pageCanvasHeight / (thumbHeight - tr.top - tr.bottom);
                            float newMinY = ymin - tr.top * scaleY;
                            float newMaxY = ymax + tr.bottom * scaleY;

                            {
                                float newPageCanvasWidth = newMaxX - newMinX;
                                float newPageCanvasHeight = newMaxY - newMinY;
                                float destScrWidth = v0;
                                float destScrHeight = w0;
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

                                float realDestMinX = minScrX + scrOffsetX - (m2 ? 0 : scrollX);
                                float realDestMinY = minScrY + scrOffsetY - (m2 ? 0 : scrollY);
                                float realDestMaxX = maxScrX + scrOffsetX - (m2 ? 0 : scrollX);
                                float realDestMaxY = maxScrY + scrOffsetY - (m2 ? 0 : scrollY);

                                e0_2.set(hx0 * thumbWidth,
                                        hy0 * thumbHeight,
                                        hx1 * thumbWidth,
                                        hy1 * thumbHeight);
                                f0.set(realDestMinX,
                                        realDestMinY,
                                        realDestMaxX,
                                        realDestMaxY);
                            }
                            // setRectToRect returns false when the source rect is empty, as when
                            // the page lies outside the window. The page then falls through to the
                            // placeholder below.
                            if (b0.setRectToRect(e0_2,
                                    f0,
                                    Matrix.ScaleToFit.CENTER)) {
                                // Filtering is turned on only for this draw and reset at once,
                                // because g0 also paints the unfiltered placeholders.
                                g0.setFilterBitmap(true);
                                canvas.drawBitmap(thumb, b0, g0);
                                g0.setFilterBitmap(false);
                                if (l3)
                                    canvas.drawRect(f0, o0_2);
                                pageCanvasSet = true;
                            }
                        } finally {
                            canvas.restore();
                        }

                    }
                }
                if (!pageCanvasSet) {
                    // Draw a placeholder where the page would appear
                    float minX = (float) pageRectSet[offset + 1] + scrOffsetX - (m2 ? 0 : scrollX);
                    float minY = (float) pageRectSet[offset + 2] + scrOffsetY - (m2 ? 0 : scrollY);
                    float maxX = (float) pageRectSet[offset + 3] + scrOffsetX - (m2 ? 0 : scrollX);
                    float maxY = (float) pageRectSet[offset + 4] + scrOffsetY - (m2 ? 0 : scrollY);
                    canvas.drawRect(minX, minY, maxX, maxY, g0);
                    // Report the placeholder area for the tracked page
                    if (pagenum == u2.b) {
                        y0.b(u2, true);
                        y0.a(u2, minX, minY, maxX, maxY);
                        drewAtLeastOnePage = true;
                    }
                }
            }

            if (!m2) {
                if (curCanvasId == Z1.z && (Z1.B && !Z1.c)) {
                    if (t(Q1)) {
                        // This fills one view size on each side of the current canvas. For
                        // example, with w0 = 800 and an offset of 0, the rects are 800 to 1600 and
                        // -800 to 0.
                        D2.set(0, scrOffsetY + w0, v0, scrOffsetY + (w0 << 1));
                    } else {
                        D2.set(scrOffsetX + v0, 0, scrOffsetX + (v0 << 1), w0);
                    }
                    canvas.drawRect(D2, i0);

                    if (t(Q1)) {
                        D2.set(0, scrOffsetY - w0, v0, scrOffsetY);
                    } else {
                        D2.set(scrOffsetX - v0, 0, scrOffsetX, w0);
                    }
                    canvas.drawRect(D2, i0);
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

    public interface m {
        /**
         * task to run.
         */
        public abstract void run();
    }

}
