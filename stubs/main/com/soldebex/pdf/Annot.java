package com.soldebex.pdf;

import com.soldebex.common.HandleTable;
import com.soldebex.common.PDFNetException;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

/**
 * Stand-in for the PDF SDK's annotation (the SDK cannot be had here). {@code a} is the
 * annotation's handle.
 */
public class Annot {
    public final long a;
    public final Object owner;

    public Annot(long handle, Object owner) {
        this.a = handle;
        this.owner = owner;
    }

    /** Whether the handle stands for an annotation. */
    public boolean isValid() throws PDFNetException {
        PDFNet.checkInitialized("Annot.isValid");
        return HandleTable.get(a) instanceof PDAnnotation;
    }

    /** The annotation's subtype name, e.g. "Text" or "Highlight". */
    public String getSubtype() throws PDFNetException {
        return annotation("Annot.getSubtype").getSubtype();
    }

    /** The annotation's text, "" when it has none. */
    public String getContents() throws PDFNetException {
        String contents = annotation("Annot.getContents").getContents();
        return contents == null ? "" : contents;
    }

    /** The annotation's rectangle on its page; an annotation without one is refused. */
    public Rect getRect() throws PDFNetException {
        PDRectangle r = annotation("Annot.getRect").getRectangle();
        if (r == null) {
            throw new PDFNetException("", 0L, "com.soldebex.pdf.Annot", "getRect()", "The annotation has no rectangle.");
        }
        return new Rect(r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY());
    }

    private PDAnnotation annotation(String function) throws PDFNetException {
        PDFNet.checkInitialized(function);
        Object annotation = HandleTable.get(a);
        if (!(annotation instanceof PDAnnotation)) {
            throw new PDFNetException("", 0L, "com.soldebex.pdf.Annot", function, "Not an annotation.");
        }
        return (PDAnnotation) annotation;
    }
}
