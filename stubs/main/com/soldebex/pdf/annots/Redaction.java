package com.soldebex.pdf.annots;

import com.soldebex.common.HandleTable;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Annot;
import com.soldebex.pdf.ColorPt;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFNet;
import com.soldebex.pdf.Rect;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;

/**
 * Stand-in for the PDF SDK's redaction annotation (the SDK cannot be had here): a PDFBox markup
 * annotation of subtype /Redact with /Rect, /QuadPoints, border colour /C, fill colour /IC, border
 * width (/BS /W) and opacity /CA. {@code a} is the handle of its PDFBox annotation.
 */
public class Redaction extends Annot {

    public Redaction(long handle, Object owner) {
        super(handle, owner);
    }

    /** Creates a redaction over rect for doc; it is on no page until Page.AnnotPushBack. */
    public static Redaction z(PDFDoc doc, Rect rect) throws PDFNetException {
        PDFNet.checkInitialized("Redaction.Create");
        PDAnnotationMarkup annot = new PDAnnotationMarkup();
        annot.getCOSObject().setName(COSName.SUBTYPE, "Redact");
        annot.setRectangle(new PDRectangle((float) Math.min(rect.getX1(), rect.getX2()),
                (float) Math.min(rect.getY1(), rect.getY2()), (float) rect.getWidth(), (float) rect.getHeight()));
        return new Redaction(HandleTable.put(annot), doc);
    }

    /** Sets quad number index (from 0) of the redaction's /QuadPoints to the four given points. */
    public static void SetQuadPoint(long annot, int index, double x1, double y1, double x2, double y2,
                                    double x3, double y3, double x4, double y4) throws PDFNetException {
        PDFNet.checkInitialized("Redaction.SetQuadPoint");
        PDAnnotation annotation = HandleTable.get(annot);
        COSArray quads = annotation.getCOSObject().getCOSArray(COSName.QUADPOINTS);
        if (quads == null) {
            quads = new COSArray();
            annotation.getCOSObject().setItem(COSName.QUADPOINTS, quads);
        }
        while (quads.size() < index * 8 + 8) {
            quads.add(new COSFloat(0));
        }
        double[] points = {x1, y1, x2, y2, x3, y3, x4, y4};
        for (int i = 0; i < 8; i++) {
            quads.set(index * 8 + i, new COSFloat((float) points[i]));
        }
    }

    public void setColor(ColorPt color, int components) {
        pdAnnotation().getCOSObject().setItem(COSName.C, colorArray(color, components));
    }

    public void setInteriorColor(ColorPt color, int components) {
        pdAnnotation().getCOSObject().setItem(COSName.IC, colorArray(color, components));
    }

    public void setBorderWidth(double width) {
        PDBorderStyleDictionary style = new PDBorderStyleDictionary();
        style.setWidth((float) width);
        ((PDAnnotationMarkup) pdAnnotation()).setBorderStyle(style);
    }

    public void setOpacity(double opacity) {
        ((PDAnnotationMarkup) pdAnnotation()).setConstantOpacity((float) opacity);
    }

    private PDAnnotation pdAnnotation() {
        return HandleTable.get(a);
    }

    private static COSArray colorArray(ColorPt color, int components) {
        float[] values = new float[components];
        for (int i = 0; i < components; i++) {
            values[i] = (float) color.components[i];
        }
        COSArray array = new COSArray();
        array.setFloatArray(values);
        return array;
    }
}
