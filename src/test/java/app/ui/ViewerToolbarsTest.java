package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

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
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.ui.checklist.CheckableSearchResultAdapter.CheckBoxViewHolder;
import app.viewer.model.RichTextCommand.RichTextStyle;
import app.viewer.tools.loader.FontLoader;
import app.viewer.tools.support.PreferenceStore;

/**
 * The annotation toolbar, its tools' styles, free-text editing into annotations and text search,
 * each reached from the viewer's buttons.
 */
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
                    // Page 2 lacks "Letter", so a search for "letter" hits only pages 1 and 3.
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
        // Committed synchronously before the toolbar is opened, so the toolbar is built with its
        // second row.
        PreferenceStore.getPreferences(activity).edit().putBoolean("pref_double_row_toolbar_in_use", true).commit();
        activity.findViewById(R.id.viewer_annotate).performClick();
        assertTrue(viewer.annotationToolbar.isShown());
        ViewGroup screen = (ViewGroup) viewer.progressContainer.getParent();
        // The toolbar must sit at the index just below progressContainer, so progressContainer is
        // drawn over it.
        assertEquals(screen.indexOfChild(viewer.progressContainer) - 1, screen.indexOfChild(viewer.annotationToolbar));
        View row2 = viewer.annotationToolbar.findViewById(R.id.controls_annotation_toolbar_row2);
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Landscape hides the second row and portrait shows it again.
        viewer.onConfigurationChanged(config);
        assertEquals(View.GONE, row2.getVisibility());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        viewer.onConfigurationChanged(config);
        assertEquals(View.VISIBLE, row2.getVisibility());

        activity.findViewById(R.id.controls_annotation_toolbar_overflow).performClick();
        assertTrue(viewer.overflowPopup.isShowing());

        activity.findViewById(R.id.controls_annotation_toolbar_tool_freetext).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.font_spinner).getParent() instanceof AnnotStyleView);
        assertTrue(dialog.findViewById(R.id.color_swatches).getParent() instanceof ColorPickerView);
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.controls_annotation_toolbar_tool_freetext).performClick();
        activity.findViewById(R.id.viewer_annotate).performClick();
        assertFalse(viewer.annotationToolbar.isShown());
        // Hiding the toolbar returns to PAN even though free text was the tool just chosen.
        assertEquals(ToolManager.ToolMode.PAN, viewer.toolManager.tool.mode);
    }

    @Test
    public void theColourAndFontPickedForFreeTextStayAndTheNextBoxUsesThem() throws Exception {
        // Copies a font from the PDFBox jar into a folder so the font list gains an entry to pick.
        File fonts = tmp.newFolder();
        try (InputStream in = getClass().getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf")) {
            Files.copy(in, new File(fonts, "LiberationSans-Regular.ttf").toPath());
        }
        activity.findViewById(R.id.viewer_annotate).performClick();
        View freeText = activity.findViewById(R.id.controls_annotation_toolbar_tool_freetext);
        AlertDialog dialog = openStyle(freeText, fonts);
        ((Spinner) dialog.findViewById(R.id.font_spinner)).setSelection(1);
        ((ViewGroup) dialog.findViewById(R.id.color_swatches)).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.close).performClick();

        // Reopening must still show font 1 and the third swatch chosen. The choices outlive the
        // dialog.
        dialog = openStyle(freeText, fonts);
        assertEquals(1, ((Spinner) dialog.findViewById(R.id.font_spinner)).getSelectedItemPosition());
        assertTrue(((ViewGroup) dialog.findViewById(R.id.color_swatches)).getChildAt(2).isSelected());
        dialog.findViewById(R.id.close).performClick();
        freeText.performClick();
        tapPage(50, 60);
        EditText box = ((FreeTextTool) viewer.toolManager.tool).editing;
        // The third swatch is expected to give this colour, and the new box must use it along with
        // the picked font.
        assertEquals(Color.parseColor("#E53935"), box.getCurrentTextColor());
        assertTrue(shadowOf(box.getTypeface()).getFontDescription().getFamilyName().endsWith("LiberationSans-Regular.ttf"));
    }

    /** Long-presses the tool for its style view and gives the view the fonts of the folder. */
    private AlertDialog openStyle(View tool, File fonts) throws InterruptedException {
        tool.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        AnnotStyleView view = (AnnotStyleView) dialog.findViewById(R.id.font_spinner).getParent();
        // Waits up to 500 times 10ms, 5 seconds, for the view's own fonts, so the folder's fonts
        // are added after them.
        for (int i = 0; i < 500 && view.fontAdapter.getCount() == 0; i++) { // the system's fonts (none here) come first
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Runs the loader on the test thread, so the folder's fonts are in the adapter before the
        // dialog is used.
        new FontLoader(fonts, new FontListUpdater(view)).run();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void aRichTextCommandReachesTheFreeTextBoxBeingEdited() {
        activity.findViewById(R.id.viewer_annotate).performClick();
        activity.findViewById(R.id.controls_annotation_toolbar_tool_freetext).performClick();
        assertEquals(ToolManager.ToolMode.TEXT_CREATE, viewer.toolManager.tool.mode);
        FreeTextTool tool = (FreeTextTool) viewer.toolManager.tool;
        tapPage(50, 60);
        assertSame(viewer.progressContainer, tool.editing.getParent());
        // The box is placed in progressContainer at the tapped height, so y 60 becomes its top
        // margin.
        assertEquals(60, ((ViewGroup.MarginLayoutParams) tool.editing.getLayoutParams()).topMargin);
        assertTrue(tool.popup.isShowing());

        tool.editing.append("Hello world");
        tool.editing.setSelection(0, 5);
        View bold = tool.popup.toolbar.buttons.get(RichTextStyle.BOLD);
        bold.performClick();
        assertTrue(bold.isSelected());
        StyleSpan[] spans = tool.editing.getText().getSpans(0, 5, StyleSpan.class);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
        // Bold covers only the selected "Hello", ending at 5.
        assertEquals(5, tool.editing.getText().getSpanEnd(spans[0]));
        // Undo removes the span and clears the button but leaves the text. Redo puts the span
        // back.
        tool.popup.toolbar.buttons.get(RichTextStyle.UNDO).performClick();
        assertEquals(0, tool.editing.getText().getSpans(0, 11, StyleSpan.class).length);
        assertFalse(bold.isSelected());
        assertEquals("Hello world", tool.editing.getText().toString());
        tool.popup.toolbar.buttons.get(RichTextStyle.REDO).performClick();
        assertEquals(1, tool.editing.getText().getSpans(0, 11, StyleSpan.class).length);

        EditText box = tool.editing;
        // Tapping elsewhere ends the editing and disposes of the command stream. A later bold
        // click must not change the ended box.
        tapPage(300, 300);
        assertFalse(tool.popup.isShowing());
        assertTrue(tool.commands.isDisposed());
        bold.performClick();
        assertEquals(1, box.getText().getSpans(0, 11, StyleSpan.class).length);
    }

    @Test
    public void endedFreeTextBoxesShowInTheAnnotationsList() {
        activity.findViewById(R.id.viewer_annotate).performClick();
        activity.findViewById(R.id.controls_annotation_toolbar_tool_freetext).performClick();
        FreeTextTool tool = (FreeTextTool) viewer.toolManager.tool;
        tapPage(50, 60);
        tapPage(10, 10); // an empty box makes no annotation
        tapPage(50, 60);
        EditText box = tool.editing;
        box.append("First note");
        tapPage(10, 10);
        // Ending the editing detaches the box.
        assertNull(box.getParent());
        viewer.pdfViewCtrl.setCurrentPage(2);
        tapPage(50, 60);
        tool.editing.append("Second note");
        activity.findViewById(R.id.viewer_annotate).performClick(); // hiding the toolbar ends the editing too
        activity.findViewById(R.id.viewer_annotations).performClick();
        ShadowLooper.idleMainLooper();
        AnnotationDialog list = (AnnotationDialog) viewer.getChildFragmentManager().findFragmentByTag(AnnotationDialog.TAG);
        // Two entries, because the empty box made no annotation.
        assertEquals(2, list.adapter.getCount());
        assertEquals("FreeText, page 1: First note", list.adapter.getItem(0).toString());
        assertEquals("FreeText, page 2: Second note", list.adapter.getItem(1).toString());
    }

    /**
     * x and y are relative to the viewer and are moved to screen coordinates. Down and up 50ms
     * apart make a tap, not a long press.
     */
    private void tapPage(int x, int y) {
        int[] at = new int[2];
        viewer.pdfViewCtrl.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        viewer.pdfViewCtrl.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        viewer.pdfViewCtrl.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        // Advances the clock a second so any delayed tap handling runs before the caller checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void searchFromTheViewerListsTheOpenDocumentsHitsATappedOneGoesToItsPage() {
        activity.findViewById(R.id.viewer_search).performClick();
        assertTrue(viewer.searchToolbar.isShown());
        viewer.searchToolbar.searchView.setQuery("letter", true);
        // Matching ignores case, so "letter" finds "Letter" on pages 1 and 3.
        assertEquals(2, viewer.searchToolbar.results.size());
        assertEquals(1, viewer.searchToolbar.results.get(0).getPageNum());
        assertEquals(3, viewer.searchToolbar.results.get(1).getPageNum());
        viewer.searchToolbar.searchView.setQuery("number 3", true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        viewer.searchToolbar.resultList.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Tapping the only hit for "number 3" goes to page 3 of 3 and checks that hit.
        assertEquals("3 / 3", ((TextView) viewer.pageIndicator.getChildAt(0)).getText().toString());
        assertTrue(((CheckBoxViewHolder) viewer.searchToolbar.resultList.findViewHolderForAdapterPosition(0)).checkBox.isChecked());
        viewer.searchToolbar.searchView.setQuery("", false);
        // An empty query clears the results list.
        assertEquals(0, viewer.searchToolbar.adapter.getItemCount());
    }
}
