package app.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract.Document;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static android.provider.DocumentsContract.buildDocumentUriUsingTree;
import static android.provider.DocumentsContract.buildTreeDocumentUri;
import static android.provider.DocumentsContract.getDocumentId;

@RunWith(RobolectricTestRunner.class)
public class TreeDocumentTest {

    /** A provider holding the documents root:Docs, root:Docs/a and root:Docs/a/b.pdf. */
    public static class TreeProvider extends ContentProvider {
        static final List<String> IDS = Arrays.asList("root:Docs", "root:Docs/a", "root:Docs/a/b.pdf");

        @Override public boolean onCreate() { return true; }
        /**
         * Every URI gets the same five columns; an id not in IDS gives an empty cursor rather than
         * null, which is how a missing document shows.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
                    Document.COLUMN_LAST_MODIFIED, Document.COLUMN_SIZE, Document.COLUMN_MIME_TYPE});
            String id = getDocumentId(uri);
            if (IDS.contains(id)) {
                boolean pdf = id.endsWith(".pdf");
                // The display name is the text after the last '/', e.g. "root:Docs/a/b.pdf" gives
                // "b.pdf". Only the PDF has a size (42) and a file mime type; the other ids are
                // directories.
                c.addRow(new Object[]{id, id.substring(id.lastIndexOf('/') + 1), 0L, pdf ? 42L : 0L,
                        pdf ? "application/pdf" : Document.MIME_TYPE_DIR});
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void findsANestedFileAndNothingOutsideTheTree() {
        // The authority "tree.test" must match the one the tree URIs below are built with.
        Robolectric.setupContentProvider(TreeProvider.class, "tree.test");
        Uri tree = buildTreeDocumentUri("tree.test", "root:Docs");
        TreeDocument root = new TreeDocument(RuntimeEnvironment.getApplication(), null, tree);

        TreeDocument found = root.findFile(buildDocumentUriUsingTree(tree, "root:Docs/a/b.pdf"));
        assertEquals("b.pdf", found.name);
        assertEquals(42L, found.size);
        assertEquals("root:Docs/a/b.pdf", getDocumentId(found.documentUri));
        assertEquals("a", found.parent.name);
        // Looking up the tree's own document URI returns the root object itself, not a copy.
        assertSame(root, root.findFile(root.documentUri));

        // A path the provider does not list gives null rather than a document with empty fields.
        assertNull(root.findFile(buildDocumentUriUsingTree(tree, "root:Docs/a/c.pdf")));
        // a document whose metadata did not load has no mime type and equals no other
        assertFalse(new TreeDocument(RuntimeEnvironment.getApplication(), root,
                buildDocumentUriUsingTree(tree, "root:Docs/gone.pdf")).equals(found));
        // A URI built on a different tree, root:Other, gives null.
        assertNull(root.findFile(buildDocumentUriUsingTree(buildTreeDocumentUri("tree.test", "root:Other"),
                "root:Other/b.pdf")));
    }
}
