package app.viewer.tree;

import com.soldebex.pdf.Bookmark;
import com.soldebex.pdf.PDFDoc;

import app.tree.TreeContent;
import app.viewer.doc.NativeDoc;

/**
 * A bookmark as a node of the bookmark tree, with the document it belongs to. A placeholder node
 * (children not loaded yet) has neither.
 */
public class BookmarkInfo implements TreeContent {
    public final NativeDoc doc;
    public final Bookmark bookmark;

    public BookmarkInfo(PDFDoc pdfDoc, Bookmark bookmark) {
        // A null document gives a null doc, as a placeholder node needs; otherwise every node
        // wraps the document in its own NativeDoc.
        this.doc = pdfDoc == null ? null : new NativeDoc(pdfDoc);
        this.bookmark = bookmark;
    }

    /** The row's text: the bookmark's title. */
    @Override
    public String toString() {
        // A placeholder shows as an empty row.
        return bookmark == null ? "" : bookmark.getTitle();
    }
}
