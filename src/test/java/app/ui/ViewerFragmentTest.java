package app.ui;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pdfcomp.pdfcompressor.MainActivity;
import com.pdfcomp.pdfcompressor.R;
import com.soldebex.pdf.PDFNet;
import com.soldebex.pdf.PDFViewCtrl;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.viewer.support.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Each test writes the three-page letters PDF and opens it through the start screen, as a user
 * would.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity activity;
    private File pdf;

    @Before
    public void setUp() throws Exception {
        PDFNet.a = true;
        pdf = ViewerTestSupport.writeLetters(tmp.newFile("letters.pdf"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        PDFNet.a = false;
    }

    private ViewerFragment choose() {
        return ViewerTestSupport.open(activity, pdf);
    }

    @Test
    public void theChosenPdfOpensInTheViewerWithItsSettings() {
        ViewerFragment viewer = choose();
        assertEquals("letters.pdf", activity.fileNameView.getText().toString());
        assertEquals(3, viewer.pdfViewCtrl.getPageCount());
        assertEquals(1, viewer.pdfViewCtrl.getCurrentPage());
        assertTrue(viewer.pageIndicator.isShown());
        assertEquals(PDFViewCtrl.ZoomMode2.FIT_WIDTH, viewer.pdfViewCtrl.getPageViewMode());
        // page spacing: 8dp between pages laid out one under the other
        viewer.pdfViewCtrl.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.SINGLE_CONT);
        // In page points, the bottom of page 1 is y 0 and the top of page 2 is the letter height.
        // The screen distance between them is the gap.
        double firstBottom = viewer.pdfViewCtrl.convPagePtToScreenPt(0, 0, 1)[1];
        double secondTop = viewer.pdfViewCtrl.convPagePtToScreenPt(0, PDRectangle.LETTER.getHeight(), 2)[1];
        // The gap is 8dp converted to pixels and rounded half up. At density 2 that is (int)(16 +
        // 0.5) = 16.
        assertEquals((int) (viewer.pdfViewCtrl.dpToPx(8) + 0.5f), secondTop - firstBottom, 1e-6);
        viewer.pdfViewCtrl.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.SINGLE);
        // zoom limits: 1x to 20x of the fitted zoom, the maximum taken from at least zoom 1
        double fitted = viewer.pdfViewCtrl.getZoom();
        viewer.pdfViewCtrl.setZoom(1000);
        // If the fitted zoom is 0.8, the maximum is 20 * 1 = 20. If it is 1.5, the maximum is 30.
        // Too small a zoom falls back to the fitted value.
        assertEquals(20 * Math.max(fitted, 1), viewer.pdfViewCtrl.getZoom(), 1e-6);
        viewer.pdfViewCtrl.setZoom(0.0001);
        assertEquals(fitted, viewer.pdfViewCtrl.getZoom(), 1e-6);
    }

    @Test
    public void aFileThatIsNoPdfOpensNothingAndSaysWhy() throws Exception {
        pdf = tmp.newFile("notes.txt");
        java.nio.file.Files.write(pdf.toPath(), "no pdf".getBytes());
        ViewerFragment viewer = choose();
        // The open fails: no document, no pages, and a toast that starts with "Error".
        assertNull(viewer.document);
        assertEquals(0, viewer.pdfViewCtrl.getPageCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
    }

    @Test
    public void jumpsToTheSavedPageOnlyWhenItDiffersAndTheFileHasIt() throws Exception {
        // The saved page 3 differs from the opening page 1, so the viewer offers the jump.
        // Accepting it moves to page 3.
        AppConstants.saveJson(activity, "letters.pdf.json", new JSONObject().put("pageNum", 3));
        ViewerFragment viewer = choose();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, viewer.pdfViewCtrl.getCurrentPage());
        assertTrue(viewer.jumpedToPage);
        assertEquals(ToolModeOf(viewer), com.soldebex.pdf.tools.ToolManager.ToolMode.TEXT_CREATE);

        new JumpToPageClickListener(viewer, "letters.pdf.json").onClick(null, 0);
        // With the same file while already on page 3, there is no jump, only a toast.
        assertEquals("Already on page 3", ShadowToast.getTextOfLatestToast());

        AppConstants.saveJson(activity, "nokey.json", new JSONObject().put("other", 1));
        // Cleared first, so a false value afterwards shows that neither listener below jumped.
        viewer.jumpedToPage = false;
        viewer.pdfViewCtrl.setCurrentPage(1);
        // Neither a file without pageNum nor a file that does not exist may move the viewer off
        // page 1.
        new JumpToPageClickListener(viewer, "nokey.json").onClick(null, 0);
        new JumpToPageClickListener(viewer, "missing.json").onClick(null, 0);
        assertEquals(1, viewer.pdfViewCtrl.getCurrentPage());
        assertFalse(viewer.jumpedToPage);

        activity.getSupportFragmentManager().beginTransaction().remove(viewer).commitNow();
        // Removing the viewer writes the current page, 1, over the saved 3.
        assertEquals(1, AppConstants.loadJson(activity, "letters.pdf.json").getInt("pageNum"));
    }

    private static com.soldebex.pdf.tools.ToolManager.ToolMode ToolModeOf(ViewerFragment viewer) {
        return viewer.toolManager.tool.mode;
    }

    @Test
    public void copiesThePageTextToTheClipboard() {
        ViewerFragment viewer = choose();
        viewer.pdfViewCtrl.setCurrentPage(2);
        activity.findViewById(com.soldebex.pdf.tools.R.id.viewer_copy_text).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Page 2 was written as "Letter number 2". Trimming leaves the check to the text alone.
        assertEquals("Letter number 2", clipboard.getPrimaryClip().getItemAt(0).getText().toString().trim());
    }

    @Test
    public void thePageIndicatorFollowsTheViewersVisibility() {
        ViewerFragment viewer = choose();
        viewer.pdfViewCtrl.setVisibility(View.INVISIBLE);
        // The indicator copies the viewer's visibility on a global layout, so the test fires one
        // itself.
        viewer.pdfViewCtrl.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.INVISIBLE, viewer.pageIndicator.getVisibility());
        assertEquals(View.INVISIBLE, viewer.pageIndicator.pdfViewVisibility);
    }

    @Test
    public void aLongPressShowsTheMagnifierAndSelectionWidgetUntilTheFingerLifts() {
        ViewerFragment viewer = choose();
        long now = SystemClock.uptimeMillis();
        viewer.toolManager.onLongPress(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        assertNotNull(viewer.toolManager.loupe);
        assertEquals(viewer.pdfViewCtrl, viewer.toolManager.loupe.getParent());
        assertNotNull(viewer.toolManager.loupe.imageView.getDrawable());
        View handle = viewer.toolManager.selectionWidget;
        // The selection widget is centred on the press point (100, 200).
        assertEquals(100, (handle.getLeft() + handle.getRight()) / 2);
        assertEquals(200, (handle.getTop() + handle.getBottom()) / 2);
        viewer.toolManager.onUp(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 200, 0), null);
        assertNull(viewer.toolManager.loupe);
        // Lifting the finger removes the loupe and every view added to the viewer.
        assertEquals(0, viewer.pdfViewCtrl.getChildCount());
    }
}
