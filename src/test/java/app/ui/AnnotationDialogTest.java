package app.ui;

import android.view.View;

import com.pdfcomp.pdfcompressor.MainActivity;
import com.pdfcomp.pdfcompressor.R;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFNet;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnnotationDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ViewerFragment viewer;

    @After
    public void tearDown() {
        PDFNet.a = false;
    }

    /**
     * Sets the text and, for top > 0, a 20 x 20 rectangle whose top edge is at top, e.g. 700 gives
     * y from 680 to 700. A top of 0 leaves no rectangle.
     */
    private static PDAnnotation note(PDAnnotation annot, String text, float top) {
        annot.setContents(text);
        if (top > 0) {
            annot.setRectangle(new PDRectangle(72, top - 20, 20, 20));
        }
        return annot;
    }

    /** Opens a 3-page PDF with annotations on pages 1 and 3 in the viewer and taps its Annotations button. */
    private AnnotationDialog openList() throws Exception {
        PDFNet.a = true;
        File pdf = tmp.newFile("notes.pdf");
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < 3; i++) {
                document.addPage(new PDPage(PDRectangle.LETTER));
            }
            // the middle note of page 1 has no rectangle, so it cannot be converted
            document.getPage(0).setAnnotations(Arrays.asList(note(new PDAnnotationText(), "low", 100),
                    note(new PDAnnotationText(), "no rect", 0), note(new PDAnnotationText(), "high", 700)));
            document.getPage(2).setAnnotations(Arrays.asList(note(new PDAnnotationSquare(), "box", 400)));
            document.save(pdf);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        viewer = ViewerTestSupport.open(activity, pdf);
        return tap();
    }

    private AnnotationDialog tap() {
        viewer.getView().findViewById(R.id.viewer_annotations).performClick();
        ShadowLooper.idleMainLooper();
        return (AnnotationDialog) viewer.getChildFragmentManager().findFragmentByTag(AnnotationDialog.TAG);
    }

    private static List<String> rows(AnnotationDialog dialog) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < dialog.adapter.getCount(); i++) {
            rows.add(dialog.adapter.getItem(i).toString());
        }
        return rows;
    }

    @Test
    public void listsEachPagesAnnotationsInPageOrderBothWaysDroppingOnlyOneThatFails() throws Exception {
        AnnotationDialog dialog = openList();
        // Pages come in ascending order. Within page 1, "high" (top 700) precedes "low" (top 100)
        // because PDF y grows upward. The rectangle-less note is dropped.
        assertEquals(Arrays.asList("Text, page 1: high", "Text, page 1: low", "Square, page 3: box"), rows(dialog));
        assertEquals(View.VISIBLE, dialog.listView.getVisibility());
        assertEquals(View.GONE, dialog.progressBar.getVisibility());

        // The action button reverses the whole list, both the page order and the order within each
        // page.
        dialog.actionButton.performClick();
        assertEquals(Arrays.asList("Square, page 3: box", "Text, page 1: low", "Text, page 1: high"), rows(dialog));

        // Item 0 is now the page-3 square, so clicking it moves the viewer to page 3 and closes
        // the dialog.
        dialog.listView.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(3, viewer.pdfViewCtrl.getCurrentPage());
        // The dismissal may still be in progress, so both removing and already detached count as
        // closed.
        assertTrue(dialog.isRemoving() || !dialog.isAdded());
    }

    @Test
    public void loadingErrorsShowTheEmptyState() throws Exception {
        // The first dialog is closed so tap() finds the newly opened one by tag.
        openList().dismiss();
        PDFNet.a = false; // the SDK refuses the walk over the pages
        AnnotationDialog dialog = tap();
        assertEquals(0, dialog.adapter.getCount());
        assertEquals("No annotations", dialog.emptyTextView.getText().toString());
        assertTrue(dialog.emptyTextView.isShown());
        assertEquals(View.GONE, dialog.listView.getVisibility());
        assertEquals(View.GONE, dialog.progressBar.getVisibility());
        assertEquals(View.GONE, dialog.actionButton.getVisibility());

        // an error the walk passes on is told in a toast
        new ErrorConsumer(dialog).accept(new PDFNetException("", 0L, "", "", "broken"));
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        // The action button stays hidden after the error toast.
        assertEquals(View.GONE, dialog.actionButton.getVisibility());
    }
}
