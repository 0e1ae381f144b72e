package app.common.util;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Annot;
import com.soldebex.pdf.Page;
import com.soldebex.pdf.TextExtractor;

import app.ui.AnnotList;

/**
 * Helpers of the annotation list.
 */
public class Utils {

    /**
     * The list entry of an annotation on the page, or null for the kinds the list leaves out
     * (links, form fields and pop-ups). An annotation that cannot be read throws.
     */
    public static AnnotList.Entry createAnnotEntry(Annot annot, Page page, TextExtractor txt) throws PDFNetException {
        String type = annot.getSubtype();
        // Comparing from the literal side, a null subtype does not throw here; such an annotation
        // is listed.
        if ("Link".equals(type) || "Widget".equals(type) || "Popup".equals(type)) {
            return null;
        }
        AnnotList.Entry entry = new AnnotList.Entry();
        entry.annot = annot;
        // This is the number AnnotationList hands to goToPage.
        entry.pageNum = page.getIndex();
        entry.type = type;
        entry.contents = annot.getContents();
        // Y2 is kept as the top; the ascending order puts larger tops first within a page.
        entry.top = annot.getRect().getY2();
        return entry;
    }
}
