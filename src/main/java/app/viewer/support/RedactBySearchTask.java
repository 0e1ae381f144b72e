/*
 * Turns search hits into redaction annotations while the document is locked. Each element of quads
 * must be a Pair of a page number and a flat list of coordinates, eight doubles per quad. For each
 * usable pair the task creates one Redaction whose rectangle comes from the first quad and appends
 * it to the page. It then writes each full quad into that annotation, in an order chosen by the
 * tool manager's Adobe flag, and styles, refreshes and updates it on screen. All created
 * annotations go to the tool manager in a single event.
 */
package app.viewer.support;

import android.util.Pair;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Annot;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.Page;
import com.soldebex.pdf.Rect;
import com.soldebex.pdf.annots.Redaction;
import com.soldebex.pdf.tools.ToolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.viewer.DoublePoint;

public class RedactBySearchTask implements PDFViewCtrl.Task {

    public final ArrayList quads;
    public final RedactionManager owner;

    public RedactBySearchTask(RedactionManager manager, ArrayList list) {
        owner = manager;
        quads = list;
    }

    @Override
    public void run() throws PDFNetException {
        PDFDoc doc = owner.pdfViewCtrl.getDoc();
        ToolManager toolManager = (ToolManager) owner.pdfViewCtrl.getToolManager();

        final HashMap<Annot, Integer> annotInserted = new HashMap<>(quads.size());
        Iterator quadIter = quads.iterator();

        while (quadIter.hasNext()) {
            Pair<Integer,ArrayList<Double>> stringQuadPair = (Pair<Integer,ArrayList<Double>>) quadIter.next();
            int page_num = stringQuadPair.first;

            ArrayList<Double> quadPoints = stringQuadPair.second;
            // Pairs without a coordinate list are skipped, and no annotation is created for them.
            if (null == quadPoints) {
                continue;
            }

            Double[] points = quadPoints.toArray(new Double[0]);

            // Integer division drops trailing values that do not fill a quad. For example, 20
            // values give 2 quads and the last 4 are ignored. Fewer than 8 values give 0, and the
            // pair is skipped before any annotation is made.
            int quad_cnt = points.length / 8;
            if (0 == quad_cnt) {
                continue;
            }

            // Create a square annot the dimensions of the first quad.
            Rect r = new Rect(points[0], points[1],
                    points[4], points[5]);
            Redaction redact = Redaction.z(doc, r);
            // Unlike the page task, the annotation is appended to its page before its quads and
            // style are set.
            Page.AnnotPushBack(doc.f(page_num).a, redact.a);

            // These four points are reused across iterations, and each quad fully overwrites them.
            DoublePoint TL = new DoublePoint(), TR = new DoublePoint(), BL = new DoublePoint(), BR = new DoublePoint();
            int pt_idx = 0;

            boolean is_adobe = toolManager.isTextMarkupAdobeHack();

            // qi is the quad's index inside the annotation, while pt_idx advances by 8 per quad.
            // For example, quad 1 reads points[8] through points[15].
            for (int qi = 0; qi < quad_cnt; ++qi, pt_idx += 8) {

                TL.x = points[pt_idx + 0];
                TL.y = points[pt_idx + 1];
                TR.x = points[pt_idx + 2];
                TR.y = points[pt_idx + 3];

                BL.x = points[pt_idx + 4];
                BL.y = points[pt_idx + 5];
                BR.x = points[pt_idx + 6];
                BR.y = points[pt_idx + 7];

                // With the flag set, the corners are written as the fourth, third, first and
                // second pairs of the input. Otherwise they are written in input order.
                if (is_adobe) {
                    Redaction.SetQuadPoint(redact.a, qi,
                            BR.x, BR.y,
                            BL.x, BL.y,
                            TL.x, TL.y,
                            TR.x, TR.y);
                } else {
                    Redaction.SetQuadPoint(redact.a, qi,
                            TL.x, TL.y,
                            TR.x, TR.y,
                            BL.x, BL.y,
                            BR.x, BR.y);
                }
            }

            // Set Style
            RedactionManager.applyRedactionStyle(owner, redact);
            Annot.RefreshAppearance(redact.a);
            PDFViewCtrl.Update(owner.pdfViewCtrl.nativeCtrl, redact.a, page_num);
            // Each annotation maps to the page it was added to. If every pair was skipped, the map
            // stays empty and the event below is not raised.
            annotInserted.put(redact, page_num);
        }

        // update Tool Manager
        if (!annotInserted.isEmpty()) {
            toolManager.raiseAnnotationsAddedEvent(annotInserted);
        }
    }
}
