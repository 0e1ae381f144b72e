package com.soldebex.pdf.annots;

import com.soldebex.common.HandleTable;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Annot;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFNet;
import com.soldebex.pdf.Rect;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFreeText;

/**
 * Stand-in for the PDF SDK's free-text annotation (the SDK cannot be had here): a PDFBox
 * annotation of subtype /FreeText with /Rect and its text in /Contents. {@code a} is the handle of
 * its PDFBox annotation.
 */
public class FreeText extends Annot {

    public FreeText(long handle, Object owner) {
        super(handle, owner);
    }

    /** Creates a free-text annotation over rect for doc; it is on no page until Page.AnnotPushBack. */
    public static FreeText Create(PDFDoc doc, Rect rect) throws PDFNetException {
        PDFNet.checkInitialized("FreeText.Create");
        PDAnnotationFreeText annot = new PDAnnotationFreeText();
        annot.setRectangle(new PDRectangle((float) Math.min(rect.getX1(), rect.getX2()),
                (float) Math.min(rect.getY1(), rect.getY2()), (float) rect.getWidth(), (float) rect.getHeight()));
        return new FreeText(HandleTable.put(annot), doc);
    }
}
