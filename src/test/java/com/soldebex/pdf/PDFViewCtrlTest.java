package com.soldebex.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class PDFViewCtrlTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void licensed() {
        // Set before every test and cleared after, so other test classes start with it false.
        PDFNet.a = true;
    }

    @After
    public void unlicensed() {
        PDFNet.a = false;
    }

    private PDFViewCtrl showThreePages() throws Exception {
        File file = tmp.newFile("three.pdf");
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < 3; i++) {
                document.addPage(new PDPage(PDRectangle.LETTER));
            }
            document.save(file);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PDFViewCtrl ctrl = new PDFViewCtrl(activity, null);
        FrameLayout content = activity.findViewById(android.R.id.content);
        // A 600 by 800 view; with 612-wide pages the fit zoom is 600 / 612.
        content.addView(ctrl, new FrameLayout.LayoutParams(600, 800));
        ctrl.setDoc(new PDFDoc(file.getPath()));
        // Idled so that work posted by setDoc has run before the test uses the control.
        shadowOf(Looper.getMainLooper()).idle();
        return ctrl;
    }

    @Test
    public void zoomLimitsAreNormalisedAndRelativeToTheFitZoom() throws Exception {
        PDFViewCtrl ctrl = showThreePages();
        double fit = 600 / 612.0;
        // Relative limits always include 1.0, so 2..3 becomes 1..3 times the fit zoom.
        ctrl.setZoomLimits(PDFViewCtrl.ZoomMode.RELATIVE, 2, 3);
        // 0.1 is below 1 × fit and is raised to fit; 10 is lowered to 3 × fit, about 2.94.
        ctrl.setZoom(0.1);
        assertEquals(fit, ctrl.getZoom(), 1e-6);
        ctrl.setZoom(10);
        assertEquals(3 * fit, ctrl.getZoom(), 1e-6);
        // A minimum above the maximum raises the maximum to it.
        ctrl.setZoomLimits(PDFViewCtrl.ZoomMode.ABSOLUTE, 1.5, 1.2);
        ctrl.setZoom(3);
        assertEquals(1.5, ctrl.getZoom(), 1e-9);
        // With NONE the limits no longer apply, so 10 stays 10.
        ctrl.setZoomLimits(PDFViewCtrl.ZoomMode.NONE, 1, 1);
        ctrl.setZoom(10);
        assertEquals(10, ctrl.getZoom(), 1e-9);
    }

    @Test
    public void pageMovesStayInsideTheDocument() throws Exception {
        PDFViewCtrl ctrl = showThreePages();
        // The first argument is relative: +2 from page 1 gives 3, and -1 then gives 2.
        assertTrue(ctrl.goToPage(2, 0, false));
        assertEquals(3, ctrl.getCurrentPage());
        assertTrue(ctrl.goToPage(-1, 0, false));
        assertEquals(2, ctrl.getCurrentPage());
        assertFalse(ctrl.setCurrentPage(4));
        assertEquals(2, ctrl.getCurrentPage());
        assertTrue(ctrl.goToPage(1, 0, false));
        // Page 4 would be past the last page, so the move is refused and the page stays 3.
        assertFalse(ctrl.goToPage(1, 0, false));
        assertEquals(3, ctrl.getCurrentPage());
        // A control with no document reports page 0.
        assertEquals(0, new PDFViewCtrl(ctrl.getContext(), null).getCurrentPage());

        // By finger: a swipe to the left turns forward a page, and a drag released while it
        // still moves leaves the page scrolled.
        ctrl.setCurrentPage(1);
        ctrl.setInteractionEnabled(true);
        swipe(ctrl, 500, 400, 100, 400);
        assertEquals(2, ctrl.getCurrentPage());
        ctrl.setZoom(2.0);
        swipe(ctrl, 300, 700, 300, 500);
        assertEquals(2, ctrl.getCurrentPage());
        // At twice the zoom the 200-pixel drag plus the fling that follows scroll more than 200
        // pixels without turning the page.
        assertTrue(ctrl.getScrollY() > 200);
    }

    /** Ten moves a frame apart, lifted while moving, then a second of frames. */
    private static void swipe(PDFViewCtrl ctrl, float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        // Step 0 is the down, steps 1 to 10 the moves, and step 11 the up at step 10's place and
        // time, so the finger lifts while moving. Moves are 16 ms apart.
        for (int step = 0; step <= 11; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float done = Math.min(step, 10) / 10f;
            ctrl.dispatchTouchEvent(MotionEvent.obtain(down, down + 16 * Math.min(step, 10), action, x1 + (x2 - x1) * done, y1 + (y2 - y1) * done, 0));
        }
        // Sixty 16 ms frames, about one second; computeScroll advances any fling each frame.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            ctrl.computeScroll();
        }
    }

    @Test
    public void locksAreRefusedOnceDestroyed() throws Exception {
        PDFViewCtrl ctrl = showThreePages();
        ctrl.docLock(true);
        assertTrue(ctrl.docUnlock());
        ctrl.docLockRead();
        assertTrue(ctrl.docUnlockRead());
        ctrl.closeDocument();
        // Once the document is closed, unlocking returns false and locking throws PDFNetException.
        assertFalse(ctrl.docUnlockRead());
        try {
            ctrl.docLockRead();
            // fail throws an AssertionError, which this catch of Exception does not catch.
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof PDFNetException);
        }
    }

    @Test
    public void aVerticalResetKeepsTheScrollAlongThePages() throws Exception {
        PDFViewCtrl ctrl = showThreePages();
        ctrl.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.SINGLE_VERT);
        // At twice the zoom the page is taller than the view, so it scrolls along the pages.
        ctrl.setZoom(2.0);
        ctrl.scrollTo(0, 300);
        assertEquals(300, ctrl.getScrollY());
        ctrl.pageLayout.reset();
        // The reset must keep the offset equal to the scroll set above.
        assertEquals(300, ctrl.pageLayout.getOffsetY());
    }

    @Test
    public void tileRectsStayOnTheirPagesAcrossRefreshes() throws Exception {
        PDFViewCtrl ctrl = showThreePages();
        ctrl.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.SINGLE_CONT);
        ctrl.scrollTo(0, 900);
        ctrl.updatePageRects(0);
        ctrl.refreshTileRects(0);
        // Called twice: a second refresh must not move the rects again.
        ctrl.refreshTileRects(0);
        RectF onCanvas = ctrl.canvasPageRects.get(2);
        assertEquals(onCanvas, ctrl.mPageRects.get(2));
    }

    @Test
    public void aPinchWithTheZoomUnchangedTakesUpNoDrift() throws Exception {
        PDFViewCtrl ctrl = showThreePages();
        ctrl.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.SINGLE_CONT);
        ctrl.scrollTo(0, 900);
        assertEquals(2, ctrl.getCurrentPage());
        ctrl.saveTouchPoint(300, 400);
        ctrl.updateViewRects();
        // The focus sits at canvas y 1300; with nothing moved the rect is the uncorrected one.
        float zoom = (float) ctrl.getZoom();
        // 1300 is the 900 scroll plus the 400 touch y; scaled by the zoom and less the view y it
        // gives the top.
        assertEquals(1300 * zoom - 400, ctrl.visibleRect.top, 1e-3);
    }

    @Test
    public void aDownloadedPartKeepsItsBodyAndOnlyNamedHeaders() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/part", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = "part".getBytes(StandardCharsets.US_ASCII);
                // The server adds headers of its own, such as Date, so the copied headers are not
                // empty.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        try {
            COSDictionary request = new COSDictionary();
            request.setString("url", "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/part");
            request.setString("method", "GET");
            COSDictionary response = new COSDictionary();
            PDFViewCtrl.PrivateDownloader.partDownloadRequested(Obj.handleOf(request), Obj.handleOf(response));
            assertEquals("part", ((COSString) response.getDictionaryObject("response_body")).getString());
            COSDictionary headers = (COSDictionary) response.getDictionaryObject("headers");
            assertTrue(headers.size() > 0);
            // Every copied key must be a name; a header entry without one must not reach the
            // dictionary.
            for (COSName name : headers.keySet()) {
                assertNotNull(name);
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void queuedPagesWaitForABusyLockAndThenFinishTheDownload() throws Exception {
        final PDFViewCtrl ctrl = showThreePages();
        final CountDownLatch held = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        Thread writer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Holds the lock on another thread until release is counted down.
                    ctrl.docLock(false);
                    held.countDown();
                    release.await();
                    ctrl.docUnlock();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        writer.start();
        // Waits until the lock is held, so processQueue meets a busy lock.
        held.await();
        PDFViewCtrl.DownloadManager manager = ctrl.docState;
        // A nonzero id marks a download in progress; it must be back to 0 once the queue drains.
        manager.downloadId = 7;
        manager.queue.add(new PDFViewCtrl.DownloadManager.PageRequest(1, 0, 3));
        manager.processQueue();
        // With the lock busy, the request stays queued instead of blocking this thread.
        assertEquals(1, manager.queue.size());
        release.countDown();
        writer.join();
        // The retry runs only while the main looper is advanced; 100 ms lets it finish the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, manager.queue.size());
        assertEquals(0, manager.downloadId);
    }
}
