package com.soldebex.pdf;

import com.soldebex.common.HandleTable;
import com.soldebex.common.PDFNetException;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

/**
 * Stand-in for the PDF SDK's bookmark (the SDK cannot be had here): an item of the document's
 * outline, handed to PDFBox. {@code a} is its handle; f() tells if it has children, g() if it is
 * open. A missing next sibling or child is null.
 */
public class Bookmark {
    public final long a;
    private final PDOutlineItem item;

    Bookmark(PDOutlineItem item) {
        this.item = item;
        this.a = HandleTable.put(this);
    }

    static Bookmark of(PDOutlineItem item) {
        return item == null ? null : new Bookmark(item);
    }

    public String getTitle() {
        return item.getTitle();
    }

    public Bookmark getNext() throws PDFNetException {
        PDFNet.checkInitialized("Bookmark.getNext");
        return of(item.getNextSibling());
    }

    public Bookmark getFirstChild() throws PDFNetException {
        PDFNet.checkInitialized("Bookmark.getFirstChild");
        return of(item.getFirstChild());
    }

    public boolean f() throws PDFNetException {
        PDFNet.checkInitialized("Bookmark.hasChildren");
        return item.hasChildren();
    }

    public boolean g() throws PDFNetException {
        PDFNet.checkInitialized("Bookmark.isOpen");
        return item.isNodeOpen();
    }

    /**
     * Takes the bookmark and its children out of the outline: its siblings (or its parent's first
     * and last entries) are linked past it, and the open counts above it lose its visible items.
     */
    public static void Delete(long handle) throws PDFNetException {
        PDFNet.checkInitialized("Bookmark.Delete");
        Object bookmark = HandleTable.get(handle);
        COSDictionary dict = bookmark instanceof Bookmark ? ((Bookmark) bookmark).item.getCOSObject() : null;
        COSDictionary parent = dict == null ? null : dict.getCOSDictionary(COSName.PARENT);
        if (parent == null) {
            throw new PDFNetException("", 0L, "com.soldebex.pdf.Bookmark", "Delete(long)", "Not a bookmark in an outline.");
        }
        COSDictionary prev = dict.getCOSDictionary(COSName.PREV);
        COSDictionary next = dict.getCOSDictionary(COSName.NEXT);
        link(prev != null ? prev : parent, prev != null ? COSName.NEXT : COSName.FIRST, next);
        link(next != null ? next : parent, next != null ? COSName.PREV : COSName.LAST, prev);
        int visible = 1 + Math.max(0, dict.getInt(COSName.COUNT, 0));
        for (COSDictionary node = parent; node != null; node = node.getCOSDictionary(COSName.PARENT)) {
            int count = node.getInt(COSName.COUNT, 0);
            if (count <= 0 && node.getCOSDictionary(COSName.PARENT) != null) {
                // a closed item counts its hidden items negatively and hides them from those above
                node.setInt(COSName.COUNT, Math.min(0, count + visible));
                break;
            }
            node.setInt(COSName.COUNT, Math.max(0, count - visible));
        }
        dict.removeItem(COSName.PARENT);
        dict.removeItem(COSName.PREV);
        dict.removeItem(COSName.NEXT);
    }

    private static void link(COSDictionary node, COSName key, COSDictionary to) {
        if (to != null) {
            node.setItem(key, to);
        } else {
            node.removeItem(key);
        }
    }
}
