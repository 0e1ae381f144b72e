/*
 * Adds one redaction annotation per listed page while the document is locked, as a
 * PDFViewCtrl.Task built by RedactionManager. For each page number it creates a Redaction from
 * doc.f and page.f, styles it through RedactionManager.applyRedactionStyle and refreshes its
 * appearance. It then appends the annotation to the page, updates the view for that page and
 * records the pair. The tool manager is told about the whole batch in one event.
 */
package app.viewer.support;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Annot;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.Page;
import com.soldebex.pdf.annots.Redaction;
import com.soldebex.pdf.tools.ToolManager;

import java.util.ArrayList;
import java.util.HashMap;

public class RedactByPageTask implements PDFViewCtrl.Task {

    public final ArrayList pageNumbers;
    public final RedactionManager owner;

    public RedactByPageTask(RedactionManager redactionManager, ArrayList arr) {
        owner = redactionManager;
        pageNumbers = arr;
    }

    @Override
    public void run() throws PDFNetException {
        PDFDoc doc = owner.pdfViewCtrl.getDoc();
        // The map pairs each new annotation with its page number and is sized to the number of
        // pages.
        final HashMap<Annot, Integer> annotInserted = new HashMap<>(pageNumbers.size());
        // The unchecked cast requires every element to be an Integer: another type throws
        // ClassCastException, and a null element fails when unboxed.
        for (Integer pageNumObj : (ArrayList<Integer>) pageNumbers) {
            int pageNum = pageNumObj;
            Page page = doc.f(pageNum);

            // Create a square annot the dimensions of the page.
            Redaction redact = Redaction.z(doc, page.f());

            // Set Style
            RedactionManager.applyRedactionStyle(owner, redact);

            // Refresh Annot
            Annot.RefreshAppearance(redact.a);

            // Add Annot to Doc
            Page.AnnotPushBack(page.a, redact.a);
            PDFViewCtrl.Update(owner.pdfViewCtrl.nativeCtrl, redact.a, pageNum);
            annotInserted.put(redact, pageNum);
        }

        // update Tool Manager
        if (!annotInserted.isEmpty()) {
            ToolManager toolManager = (ToolManager) owner.pdfViewCtrl.getToolManager();
            toolManager.raiseAnnotationsAddedEvent(annotInserted);
        }
    }
}
