package com.soldebex.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.soldebex.common.PDFNetException;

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
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PDFViewCtrlTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void licensed() {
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
        content.addView(ctrl, new FrameLayout.LayoutParams(600, 800));
        ctrl.setDoc(new PDFDoc(file.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        return ctrl;
    }

    @Test
    public void zoomLimitsAreNormalisedAndRelativeToTheFitZoom() throws Exception {
        PDFViewCtrl ctrl = showThreePages();
        double fit = 600 / 612.0;
        // Relative limits always include 1.0, so 2..3 becomes 1..3 times the fit zoom.
        ctrl.setZoomLimits(PDFViewCtrl.ZoomMode.RELATIVE, 2, 3);
        ctrl.setZoom(0.1);
        assertEquals(fit, ctrl.getZoom(), 1e-6);
        ctrl.setZoom(10);
        assertEquals(3 * fit, ctrl.getZoom(), 1e-6);
        // A minimum above the maximum raises the maximum to it.
        ctrl.setZoomLimits(PDFViewCtrl.ZoomMode.ABSOLUTE, 1.5, 1.2);
        ctrl.setZoom(3);
        assertEquals(1.5, ctrl.getZoom(), 1e-9);
        ctrl.setZoomLimits(PDFViewCtrl.ZoomMode.NONE, 1, 1);
        ctrl.setZoom(10);
        assertEquals(10, ctrl.getZoom(), 1e-9);
    }

    @Test
    public void pageMovesStayInsideTheDocument() throws Exception {
        PDFViewCtrl ctrl = showThreePages();
        assertTrue(ctrl.p(2, 0, false));
        assertEquals(3, ctrl.getCurrentPage());
        assertTrue(ctrl.p(-1, 0, false));
        assertEquals(2, ctrl.getCurrentPage());
        assertFalse(ctrl.d1(4));
        assertEquals(2, ctrl.getCurrentPage());
        assertTrue(ctrl.p(1, 0, false));
        assertFalse(ctrl.p(1, 0, false));
        assertEquals(3, ctrl.getCurrentPage());
        assertEquals(0, new PDFViewCtrl(ctrl.getContext(), null).getCurrentPage());

        // By finger: a swipe to the left turns forward a page, and a drag released while it
        // still moves leaves the page scrolled.
        ctrl.d1(1);
        ctrl.setInteractionEnabled(true);
        swipe(ctrl, 500, 400, 100, 400);
        assertEquals(2, ctrl.getCurrentPage());
        ctrl.setZoom(2.0);
        swipe(ctrl, 300, 700, 300, 500);
        assertEquals(2, ctrl.getCurrentPage());
        assertTrue(ctrl.getScrollY() > 200);
    }

    /** Ten moves a frame apart, lifted while moving, then a second of frames. */
    private static void swipe(PDFViewCtrl ctrl, float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 11; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float done = Math.min(step, 10) / 10f;
            ctrl.dispatchTouchEvent(MotionEvent.obtain(down, down + 16 * Math.min(step, 10), action, x1 + (x2 - x1) * done, y1 + (y2 - y1) * done, 0));
        }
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
        assertFalse(ctrl.docUnlockRead());
        try {
            ctrl.docLockRead();
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof PDFNetException);
        }
    }
}
