package shadow;

import com.soldebex.common.HandleTable;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFViewCtrl;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Stand-in for the PDF engine's renderer behind PDFViewCtrl's native methods (the engine cannot
 * be had here), as a Robolectric shadow. It keeps the view's plain state per control handle: the
 * document set on it (pages and crop boxes read through the SDK stand-in), the view size, current
 * page, zoom and page view modes, scroll position, the canvas the pages are laid out on, and the
 * document locks. Pages sit in one column: the continuous modes stack all pages, the others show
 * the current page alone; each is centred when narrower than the view. It draws no page content;
 * natives not listed here keep Robolectric's default answer.
 */
@Implements(value = PDFViewCtrl.class, isInAndroidSdk = false)
public class ShadowPDFViewCtrl extends ShadowViewGroup {
    private static final int FIT_PAGE = 0;
    private static final int FIT_WIDTH = 1;
    private static final int FIT_HEIGHT = 2;
    private static final int ZOOM = 3;

    /** One control's state. */
    static final class View {
        PDFDoc doc;
        final List<PDRectangle> pages = new ArrayList<>();
        final List<PDPage> pdPages = new ArrayList<>();
        int viewWidth;
        int viewHeight;
        int current = 1;
        double zoom = 1.0;
        int presentationMode = 1;
        int viewMode = FIT_PAGE;
        int refViewMode = FIT_PAGE;
        double scrollX;
        double scrollY;
        int spacing = 2;
        final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

        boolean continuous() {
            return presentationMode == 2 || presentationMode == 4 || presentationMode == 6;
        }

        int count() {
            return pages.size();
        }

        double pageWidth(int page) {
            return pages.get(page - 1).getWidth() * zoom;
        }

        double pageHeight(int page) {
            return pages.get(page - 1).getHeight() * zoom;
        }

        double canvasWidth() {
            double width = 0;
            if (continuous()) {
                for (int p = 1; p <= count(); p++) {
                    width = Math.max(width, pageWidth(p));
                }
            } else if (count() > 0) {
                width = pageWidth(current);
            }
            return Math.max(viewWidth, width);
        }

        double canvasHeight() {
            double height = 0;
            if (continuous()) {
                for (int p = 1; p <= count(); p++) {
                    height += pageHeight(p) + (p > 1 ? spacing : 0);
                }
            } else if (count() > 0) {
                height = pageHeight(current);
            }
            return Math.max(viewHeight, height);
        }

        /** The page's rect on the canvas: left, top, right, bottom. */
        double[] pageRect(int page) {
            double top;
            if (continuous()) {
                top = 0;
                for (int p = 1; p < page; p++) {
                    top += pageHeight(p) + spacing;
                }
            } else {
                top = (canvasHeight() - pageHeight(page)) / 2;
            }
            double left = (canvasWidth() - pageWidth(page)) / 2;
            return new double[] {left, top, left + pageWidth(page), top + pageHeight(page)};
        }

        boolean onCanvas(int page) {
            return page >= 1 && page <= count() && (continuous() || page == current);
        }

        void clampScroll() {
            scrollX = Math.max(0, Math.min(scrollX, canvasWidth() - viewWidth));
            scrollY = Math.max(0, Math.min(scrollY, canvasHeight() - viewHeight));
        }

        double refZoom(int mode, int page) {
            if (page < 1 || page > count() || viewWidth <= 0 || viewHeight <= 0) {
                return zoom;
            }
            PDRectangle box = pages.get(page - 1);
            switch (mode) {
                case FIT_PAGE:
                    return Math.min(viewWidth / box.getWidth(), viewHeight / box.getHeight());
                case FIT_WIDTH:
                    return viewWidth / box.getWidth();
                case FIT_HEIGHT:
                    return viewHeight / box.getHeight();
                default:
                    return zoom;
            }
        }

        void fit() {
            if (viewMode != ZOOM && count() > 0) {
                zoom = refZoom(viewMode, current);
            }
            clampScroll();
        }

        /** In the continuous modes the current page is the one across the middle of the view. */
        void followScroll() {
            if (!continuous()) {
                return;
            }
            double middle = scrollY + viewHeight / 2.0;
            for (int p = 1; p <= count(); p++) {
                if (pageRect(p)[3] + spacing >= middle) {
                    current = p;
                    return;
                }
            }
            current = Math.max(1, count());
        }

        boolean goTo(int page) {
            if (page < 1 || page > count()) {
                return false;
            }
            boolean moved = page != current;
            current = page;
            if (continuous()) {
                scrollY = pageRect(page)[1];
            } else {
                scrollX = 0;
                scrollY = 0;
                fit();
            }
            clampScroll();
            return moved || continuous();
        }

        int pageAt(double canvasX, double canvasY) {
            for (int p = 1; p <= count(); p++) {
                if (!onCanvas(p)) {
                    continue;
                }
                double[] r = pageRect(p);
                if (canvasX >= r[0] && canvasX <= r[2] && canvasY >= r[1] && canvasY <= r[3]) {
                    return p;
                }
            }
            return 0;
        }

        double[] pageToCanvas(double x, double y, int page) {
            PDRectangle box = pages.get(page - 1);
            double[] r = pageRect(page);
            return new double[] {r[0] + (x - box.getLowerLeftX()) * zoom, r[1] + (box.getUpperRightY() - y) * zoom};
        }

        double[] canvasToPage(double x, double y, int page) {
            PDRectangle box = pages.get(page - 1);
            double[] r = pageRect(page);
            return new double[] {box.getLowerLeftX() + (x - r[0]) / zoom, box.getUpperRightY() - (y - r[1]) / zoom};
        }

        double[] rects(double left, double top, double right, double bottom) {
            List<Double> out = new ArrayList<>();
            for (int p = 1; p <= count(); p++) {
                if (!onCanvas(p)) {
                    continue;
                }
                double[] r = pageRect(p);
                if (r[0] < right && r[2] > left && r[1] < bottom && r[3] > top) {
                    out.add((double) p);
                    for (double v : r) {
                        out.add(v);
                    }
                }
            }
            double[] result = new double[out.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = out.get(i);
            }
            return result;
        }
    }

    private static final Map<Long, View> views = new HashMap<>();
    private static long nextHandle = 1;

    private static synchronized View view(long handle) {
        View view = views.get(handle);
        if (view == null) {
            throw new IllegalStateException("PDFViewCtrl is destroyed");
        }
        return view;
    }

    @Implementation
    protected long[] PDFViewCtrlCreate(PDFViewCtrl.RenderCallback cb) {
        synchronized (ShadowPDFViewCtrl.class) {
            long handle = nextHandle++;
            views.put(handle, new View());
            return new long[] {handle, nextHandle++};
        }
    }

    @Implementation
    public static synchronized void Destroy(long dc) {
        views.remove(dc);
    }

    @Implementation
    public static void SetDoc(long dc, long docHandle) {
        View v = view(dc);
        PDFDoc doc = HandleTable.get(docHandle);
        PDDocument document = doc.getPDDocument();
        v.doc = doc;
        v.pages.clear();
        v.pdPages.clear();
        for (PDPage page : document.getPages()) {
            v.pages.add(page.getCropBox());
            v.pdPages.add(page);
        }
        v.current = 1;
        v.scrollX = 0;
        v.scrollY = 0;
        v.fit();
    }

    @Implementation
    public static void CloseDoc(long dc) {
        View v = view(dc);
        v.doc = null;
        v.pages.clear();
        v.pdPages.clear();
        v.current = 1;
        v.scrollX = 0;
        v.scrollY = 0;
    }

    @Implementation
    public static int GetPagesCount(long dc) {
        return view(dc).count();
    }

    @Implementation
    public static void OnSize(long dc, int width, int height, int canvasId, boolean force) {
        View v = view(dc);
        v.viewWidth = width;
        v.viewHeight = height;
        v.fit();
    }

    @Implementation
    public static int GetCurrentPage(long dc) {
        View v = view(dc);
        return v.count() == 0 ? 0 : v.current;
    }

    @Implementation
    public static int GetCurCanvasId(long dc) {
        return GetCurrentPage(dc);
    }

    @Implementation
    public static boolean SetCurrentPage(long dc, int page) {
        return view(dc).goTo(page);
    }

    @Implementation
    public static boolean GotoFirstPage(long dc) {
        return view(dc).goTo(1);
    }

    @Implementation
    public static boolean GotoLastPage(long dc) {
        View v = view(dc);
        return v.goTo(v.count());
    }

    @Implementation
    public static boolean GotoNextPage(long dc) {
        View v = view(dc);
        return v.goTo(v.current + 1);
    }

    @Implementation
    public static boolean GotoPreviousPage(long dc) {
        View v = view(dc);
        return v.goTo(v.current - 1);
    }

    @Implementation
    public static double GetZoom(long dc) {
        return view(dc).zoom;
    }

    /** Zooms about the middle of the view. */
    @Implementation
    public static boolean SetZoom(long dc, double zoom, boolean center) {
        View v = view(dc);
        return SetZoom(dc, v.viewWidth / 2, v.viewHeight / 2, zoom, center);
    }

    /** Zooms so the canvas point under view point (x, y) stays there. */
    @Implementation
    public static boolean SetZoom(long dc, int x, int y, double zoom, boolean center) {
        View v = view(dc);
        if (!(zoom > 0)) {
            return false;
        }
        double ratio = zoom / v.zoom;
        v.zoom = zoom;
        v.viewMode = ZOOM;
        v.scrollX = (v.scrollX + x) * ratio - x;
        v.scrollY = (v.scrollY + y) * ratio - y;
        v.clampScroll();
        v.followScroll();
        return true;
    }

    @Implementation
    public static int GetPageViewMode(long dc) {
        return view(dc).viewMode;
    }

    @Implementation
    public static void SetPageViewMode(long dc, int mode) {
        if (mode < 0) {
            return; // NOT_DEFINED names no mode: the current one stays
        }
        View v = view(dc);
        v.viewMode = mode;
        v.fit();
    }

    @Implementation
    public static int GetPageRefViewMode(long dc) {
        return view(dc).refViewMode;
    }

    @Implementation
    public static void SetPageRefViewMode(long dc, int mode) {
        view(dc).refViewMode = mode;
    }

    @Implementation
    public static double GetRefZoom(long dc, int mode) {
        View v = view(dc);
        return v.refZoom(mode, v.current);
    }

    @Implementation
    public static double GetRefZoomForPage(long dc, int mode, int page) {
        return view(dc).refZoom(mode, page);
    }

    @Implementation
    public static int GetPagePresentationMode(long dc) {
        return view(dc).presentationMode;
    }

    @Implementation
    public static void SetPagePresentationMode(long dc, int mode) {
        View v = view(dc);
        v.presentationMode = mode;
        v.goTo(Math.max(1, Math.min(v.current, Math.max(1, v.count()))));
    }

    @Implementation
    public static void SetPageSpacing(long dc, int h, int v, int hLine, int vLine) {
        View view = view(dc);
        view.spacing = v;
        view.clampScroll();
    }

    @Implementation
    public static void OnScroll(long dc, int dx, int dy, boolean end) {
        View v = view(dc);
        v.scrollX += dx;
        v.scrollY += dy;
        v.clampScroll();
        v.followScroll();
    }

    @Implementation
    public static double GetHScrollPos(long dc) {
        return view(dc).scrollX;
    }

    @Implementation
    public static double GetVScrollPos(long dc) {
        return view(dc).scrollY;
    }

    @Implementation
    public static double GetCanvasWidth(long dc) {
        return view(dc).canvasWidth();
    }

    @Implementation
    public static double GetCanvasHeight(long dc) {
        return view(dc).canvasHeight();
    }

    @Implementation
    public static int GetTilingRegionWidth(long dc) {
        return (int) Math.ceil(view(dc).canvasWidth());
    }

    @Implementation
    public static int GetTilingRegionHeight(long dc) {
        return (int) Math.ceil(view(dc).canvasHeight());
    }

    @Implementation
    public static double[] ConvCanvasPtToScreenPt(long dc, double x, double y) {
        View v = view(dc);
        return new double[] {x - v.scrollX, y - v.scrollY};
    }

    @Implementation
    public static double[] ConvScreenPtToCanvasPt(long dc, double x, double y) {
        View v = view(dc);
        return new double[] {x + v.scrollX, y + v.scrollY};
    }

    private static int page(View v, int page, double canvasX, double canvasY) {
        if (page >= 1 && page <= v.count()) {
            return page;
        }
        int at = v.pageAt(canvasX, canvasY);
        return at > 0 ? at : v.current;
    }

    @Implementation
    public static double[] ConvPagePtToCanvasPt(long dc, double x, double y, int page) {
        View v = view(dc);
        return v.pageToCanvas(x, y, page(v, page, 0, 0));
    }

    @Implementation
    public static double[] ConvPagePtToScreenPt(long dc, double x, double y, int page) {
        View v = view(dc);
        double[] pt = v.pageToCanvas(x, y, page(v, page, 0, 0));
        return new double[] {pt[0] - v.scrollX, pt[1] - v.scrollY};
    }

    @Implementation
    public static double[] ConvScreenPtToPagePt(long dc, double x, double y, int page) {
        View v = view(dc);
        double cx = x + v.scrollX;
        double cy = y + v.scrollY;
        return v.canvasToPage(cx, cy, page(v, page, cx, cy));
    }

    @Implementation
    public static int GetPageNumberFromScreenPt(long dc, double x, double y) {
        View v = view(dc);
        return v.pageAt(x + v.scrollX, y + v.scrollY);
    }

    @Implementation
    public static int[] GetVisiblePages(long dc) {
        View v = view(dc);
        double[] rects = v.rects(v.scrollX, v.scrollY, v.scrollX + v.viewWidth, v.scrollY + v.viewHeight);
        int[] pages = new int[rects.length / 5];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = (int) rects[i * 5];
        }
        return pages;
    }

    @Implementation
    public static double[] GetPageRects(long dc, double left, double top, double right, double bottom) {
        return view(dc).rects(left, top, right, bottom);
    }

    @Implementation
    public static double[] GetPageRectsOnCanvas(long dc, int canvasId) {
        View v = view(dc);
        return v.rects(-Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
    }

    @Implementation
    public static int GetPageBox(long dc) {
        return 1;
    }

    private static List<PDAnnotation> annotations(View v, int page) {
        try {
            return v.pdPages.get(page - 1).getAnnotations();
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    @Implementation
    public static long[] GetAnnotationsOnPage(long dc, int page) {
        View v = view(dc);
        if (page < 1 || page > v.count()) {
            return new long[0];
        }
        List<PDAnnotation> annots = annotations(v, page);
        long[] handles = new long[annots.size()];
        for (int i = 0; i < handles.length; i++) {
            handles[i] = HandleTable.put(annots.get(i));
        }
        return handles;
    }

    /** The annotation under view point (x, y), within distance points of it; 0 if none. */
    @Implementation
    public static long GetAnnotationAt(long dc, int x, int y, double distance, double minimum) {
        View v = view(dc);
        double cx = x + v.scrollX;
        double cy = y + v.scrollY;
        int page = v.pageAt(cx, cy);
        if (page == 0) {
            return 0L;
        }
        double[] pt = v.canvasToPage(cx, cy, page);
        double d = distance / v.zoom;
        for (PDAnnotation annot : annotations(v, page)) {
            PDRectangle r = annot.getRectangle();
            if (r != null && pt[0] >= r.getLowerLeftX() - d && pt[0] <= r.getUpperRightX() + d
                    && pt[1] >= r.getLowerLeftY() - d && pt[1] <= r.getUpperRightY() + d) {
                return HandleTable.put(annot);
            }
        }
        return 0L;
    }

    @Implementation
    public static void DocLock(long dc, boolean holdWrite) {
        view(dc).lock.writeLock().lock();
    }

    @Implementation
    public static void DocUnlock(long dc) {
        view(dc).lock.writeLock().unlock();
    }

    @Implementation
    public static void DocLockRead(long dc) {
        view(dc).lock.readLock().lock();
    }

    @Implementation
    public static void DocUnlockRead(long dc) {
        view(dc).lock.readLock().unlock();
    }

    @Implementation
    public static boolean DocTryLockRead(long dc, int timeout) {
        try {
            return view(dc).lock.readLock().tryLock(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
