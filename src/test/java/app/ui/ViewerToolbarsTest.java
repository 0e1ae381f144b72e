package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pdfcomp.pdfcompressor.MainActivity;
import com.soldebex.pdf.PDFNet;
import com.soldebex.pdf.controls.AnnotStyleView;
import com.soldebex.pdf.controls.ColorPickerView;
import com.soldebex.pdf.tools.FreeTextTool;
import com.soldebex.pdf.tools.R;
import com.soldebex.pdf.tools.ToolManager;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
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

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.viewer.model.RichTextCommand.RichTextStyle;
import app.viewer.tools.support.PreferenceStore;

/** The annotation toolbar, free-text editing and text search, each reached from the viewer's buttons. */
@RunWith(RobolectricTestRunner.class)
public class ViewerToolbarsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity activity;
    private ViewerFragment viewer;

    @Before
    public void setUp() throws Exception {
        PDFNet.a = true;
        File pdf = tmp.newFile("letters.pdf");
        try (PDDocument document = new PDDocument()) {
            for (int i = 1; i <= 3; i++) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                    content.newLineAtOffset(72, 700);
                    content.showText(i == 2 ? "No match here" : "Letter number " + i);
                    content.endText();
                }
            }
            document.save(pdf);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        viewer = ViewerTestSupport.open(activity, pdf);
    }

    @After
    public void tearDown() {
        PDFNet.a = false;
    }

    @Test
    public void annotateShowsTheToolbarItsOverflowAndTheToolStyle() {
        PreferenceStore.getPreferences(activity).edit().putBoolean("pref_double_row_toolbar_in_use", true).commit();
        activity.findViewById(R.id.viewer_annotate).performClick();
        assertTrue(viewer.annotationToolbar.isShown());
        ViewGroup screen = (ViewGroup) viewer.progressContainer.getParent();
        assertEquals(screen.indexOfChild(viewer.progressContainer) - 1, screen.indexOfChild(viewer.annotationToolbar));
        View row2 = viewer.annotationToolbar.findViewById(R.id.controls_annotation_toolbar_row2);
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        viewer.onConfigurationChanged(config);
        assertEquals(View.GONE, row2.getVisibility());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        viewer.onConfigurationChanged(config);
        assertEquals(View.VISIBLE, row2.getVisibility());

        activity.findViewById(R.id.controls_annotation_toolbar_overflow).performClick();
        assertTrue(viewer.overflowPopup.isShowing());
        assertSame(viewer.toolManager.getUndoRedoManager(), viewer.overflowPopup.undoRedoManager);
        assertSame(viewer, viewer.overflowPopup.listener);

        activity.findViewById(R.id.controls_annotation_toolbar_tool_freetext).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.font_spinner).getParent() instanceof AnnotStyleView);
        assertTrue(dialog.findViewById(R.id.color_swatches).getParent() instanceof ColorPickerView);
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.viewer_annotate).performClick();
        assertFalse(viewer.annotationToolbar.isShown());
    }

    @Test
    public void aRichTextCommandReachesTheFreeTextBoxBeingEdited() {
        activity.findViewById(R.id.viewer_annotate).performClick();
        activity.findViewById(R.id.controls_annotation_toolbar_tool_freetext).performClick();
        assertEquals(ToolManager.ToolMode.TEXT_CREATE, viewer.toolManager.tool.mode);
        FreeTextTool tool = (FreeTextTool) viewer.toolManager.tool;
        tapPage(50, 60);
        assertSame(viewer.progressContainer, tool.editing.getParent());
        assertEquals(60, ((ViewGroup.MarginLayoutParams) tool.editing.getLayoutParams()).topMargin);
        assertTrue(tool.popup.isShowing());

        tool.editing.append("Hello world");
        tool.editing.setSelection(0, 5);
        View bold = tool.popup.toolbar.f.get(RichTextStyle.BOLD);
        bold.performClick();
        StyleSpan[] spans = tool.editing.getText().getSpans(0, 5, StyleSpan.class);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
        assertEquals(5, tool.editing.getText().getSpanEnd(spans[0]));
        tool.popup.toolbar.f.get(RichTextStyle.UNDO).performClick();
        assertEquals(0, tool.editing.getText().getSpans(0, 11, StyleSpan.class).length);
        assertEquals("Hello world", tool.editing.getText().toString());
        tool.popup.toolbar.f.get(RichTextStyle.REDO).performClick();
        assertEquals(1, tool.editing.getText().getSpans(0, 11, StyleSpan.class).length);

        EditText box = tool.editing;
        tapPage(300, 300);
        assertFalse(tool.popup.isShowing());
        assertTrue(tool.commands.isDisposed());
        bold.performClick();
        assertEquals(1, box.getText().getSpans(0, 11, StyleSpan.class).length);
    }

    private void tapPage(int x, int y) {
        int[] at = new int[2];
        viewer.pdfViewCtrl.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        viewer.pdfViewCtrl.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        viewer.pdfViewCtrl.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void searchFromTheViewerListsTheOpenDocumentsHits() {
        activity.findViewById(R.id.viewer_search).performClick();
        assertTrue(viewer.searchToolbar.isShown());
        viewer.searchToolbar.searchView.setQuery("letter", true);
        assertEquals(2, viewer.searchToolbar.results.size());
        assertEquals(1, viewer.searchToolbar.results.get(0).getPageNum());
        assertEquals(3, viewer.searchToolbar.results.get(1).getPageNum());
    }
}
