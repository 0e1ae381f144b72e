package com.soldebex.pdf;

import com.soldebex.common.HandleTable;
import com.soldebex.common.PDFNetException;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the PDF SDK's page (the SDK cannot be had here), handing the work to PDFBox.
 * {@code a} is the page's handle.
 */
public class Page {
    public final long a;
    private final PDPage page;
    private Object owner;

    public Page(PDPage page) {
        this.page = page;
        this.a = HandleTable.put(this);
    }

    public PDPage getPDPage() {
        return page;
    }

    /** The page's crop box. */
    public Rect f() throws PDFNetException {
        return d(1);
    }

    /** A page box: 0 media, 1 crop, 2 bleed, 3 trim, 4 art. */
    public Rect d(int box) throws PDFNetException {
        PDRectangle r;
        switch (box) {
            case 0: r = page.getMediaBox(); break;
            case 2: r = page.getBleedBox(); break;
            case 3: r = page.getTrimBox(); break;
            case 4: r = page.getArtBox(); break;
            default: r = page.getCropBox(); break;
        }
        return new Rect(r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY());
    }

    /** The page's rotation in quarter turns clockwise: 0, 1, 2 or 3. */
    public int getRotation() {
        return ((page.getRotation() % 360 + 360) % 360) / 90;
    }

    /** Adds the annotation to the end of the page's annotations. */
    public static void AnnotPushBack(long page, long annot) throws PDFNetException {
        PDFNet.checkInitialized("Page.AnnotPushBack");
        PDPage pdPage = HandleTable.<Page>get(page).page;
        PDAnnotation annotation = HandleTable.get(annot);
        try {
            List<PDAnnotation> annots = pdPage.getAnnotations();
            annots.add(annotation);
            pdPage.setAnnotations(annots);
        } catch (IOException e) {
            throw new PDFNetException("", 0L, "com.soldebex.pdf.Page", "AnnotPushBack(long, long)", e.getMessage());
        }
        annotation.setPage(pdPage);
    }

    /** The page the handle stands for, as a page of owner (the document it was reached from). */
    public Page(long handle, Object owner) throws PDFNetException {
        Object other = HandleTable.get(handle);
        if (!(other instanceof Page)) {
            throw new PDFNetException("", 0L, "com.soldebex.pdf.Page", "Page(long, Object)", "Not a page.");
        }
        this.page = ((Page) other).page;
        this.a = handle;
        this.owner = owner;
    }

    /** Whether this stands for a page. */
    public boolean o() {
        return page != null;
    }

    /** The page's number (1-based) in the document it was reached from. */
    public int getIndex() throws PDFNetException {
        if (!(owner instanceof PDFDoc)) {
            throw new PDFNetException("", 0L, "com.soldebex.pdf.Page", "getIndex()", "The page has no document.");
        }
        return ((PDFDoc) owner).getPDDocument().getPages().indexOf(page) + 1;
    }
}
