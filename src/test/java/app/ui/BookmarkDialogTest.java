package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.pdfcomp.pdfcompressor.MainActivity;
import com.soldebex.pdf.PDFNet;
import com.soldebex.sdf.SDFDoc;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.tree.TreeNode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BookmarkDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        PDFNet.a = false;
    }

    /**
     * Each outline item is rendered as its title followed by its children's list, e.g.
     * "Two[Two.a[]]" or "Three[]".
     */
    private static List<String> titles(PDOutlineNode node) {
        List<String> titles = new ArrayList<>();
        for (PDOutlineItem child : node.children()) {
            titles.add(child.getTitle() + titles(child));
        }
        return titles;
    }

    private static String rows(BookmarkDialog dialog) {
        List<Object> rows = new ArrayList<>();
        for (TreeNode node : dialog.adapter.nodes) {
            rows.add(node.content);
        }
        return rows.toString();
    }

    /** The row at position as the list shows it. */
    private static View row(BookmarkDialog dialog, int position) {
        return dialog.adapter.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void bookmarksLoadAsATreeAndDeletingASelectedParentAndChildRemovesBothFromTheSavedDocument() throws Exception {
        PDFNet.a = true;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BookmarkDialog dialog = ViewerTestSupport.openBookmarks(activity, tmp.newFile("book.pdf"));

        assertEquals("[One, One.a, One.b, Two, Three]", rows(dialog));
        TreeNode two = dialog.adapter.nodes.get(3);
        // A long click on the closed Two expands it, inserting Two.a right after it at depth 1.
        row(dialog, 3).performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[One, One.a, One.b, Two, Two.a, Three]", rows(dialog));
        assertEquals(1, ((TreeNode) two.children.get(0)).getDepth());

        ViewerFragment viewer = (ViewerFragment) dialog.getParentFragment();
        row(dialog, 0).performClick();
        // Rows 0 and 2 select One and One.b, and the dialog's positive button deletes them.
        row(dialog, 2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting One also removes its child One.a, so three rows remain.
        assertEquals("[Two, Two.a, Three]", rows(dialog));

        File saved = tmp.newFile("saved.pdf");
        // The edited document is written to a new file so the outline can be checked as PDFBox
        // reads it back.
        viewer.document.s(saved.getPath(), SDFDoc.a_2.REMOVE_UNUSED, null);
        try (PDDocument document = Loader.loadPDF(saved)) {
            PDDocumentOutline outline = document.getDocumentCatalog().getDocumentOutline();
            assertEquals(Arrays.asList("Two[Two.a[]]", "Three[]"), titles(outline));
            assertEquals(2, outline.getOpenCount());
        }
    }
}
