package com.soldebex.pdf;

import com.soldebex.common.HandleTable;
import com.soldebex.common.PDFNetException;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDAppearanceContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;

import java.io.IOException;

/**
 * Stand-in for the PDF SDK's annotation (the SDK cannot be had here). {@code a} is the
 * annotation's handle (of its PDFBox annotation).
 */
public class Annot {
    public final long a;
    public final Object owner;

    public Annot(long handle, Object owner) {
        this.a = handle;
        this.owner = owner;
    }

    /**
     * Rebuilds the annotation's normal appearance. A redaction shows each of its quads (its
     * rectangle when it has none) filled with its fill colour and outlined in its colour; other
     * annotations get PDFBox's appearance.
     */
    public static void RefreshAppearance(long annot) throws PDFNetException {
        PDFNet.checkInitialized("Annot.RefreshAppearance");
        PDAnnotation annotation = HandleTable.get(annot);
        if (!"Redact".equals(annotation.getSubtype())) {
            annotation.constructAppearances();
            return;
        }
        PDAppearanceStream stream = new PDAppearanceStream(new COSStream());
        stream.setBBox(annotation.getRectangle());
        COSArray quads = annotation.getCOSObject().getCOSArray(COSName.QUADPOINTS);
        float[] points = quads != null && quads.size() >= 8 ? quads.toFloatArray() : null;
        float[] fill = colour(annotation, COSName.IC);
        float[] color = colour(annotation, COSName.C);
        try (PDAppearanceContentStream content = new PDAppearanceContentStream(stream)) {
            if (annotation.getCOSObject().getCOSDictionary(COSName.BS) != null) {
                content.setLineWidth(new PDBorderStyleDictionary(annotation.getCOSObject().getCOSDictionary(COSName.BS)).getWidth());
            }
            PDRectangle rect = annotation.getRectangle();
            if (points == null) {
                content.addRect(rect.getLowerLeftX(), rect.getLowerLeftY(), rect.getWidth(), rect.getHeight());
            }
            for (int q = 0; points != null && q + 8 <= points.length; q += 8) {
                float left = Math.min(Math.min(points[q], points[q + 2]), Math.min(points[q + 4], points[q + 6]));
                float right = Math.max(Math.max(points[q], points[q + 2]), Math.max(points[q + 4], points[q + 6]));
                float bottom = Math.min(Math.min(points[q + 1], points[q + 3]), Math.min(points[q + 5], points[q + 7]));
                float top = Math.max(Math.max(points[q + 1], points[q + 3]), Math.max(points[q + 5], points[q + 7]));
                content.addRect(left, bottom, right - left, top - bottom);
            }
            if (fill != null) {
                content.setNonStrokingColor(fill);
            }
            if (color != null) {
                content.setStrokingColor(color);
            }
            if (fill != null && color != null) {
                content.fillAndStroke();
            } else if (fill != null) {
                content.fill();
            } else if (color != null) {
                content.stroke();
            }
        } catch (IOException e) {
            throw new PDFNetException("", 0L, "com.soldebex.pdf.Annot", "RefreshAppearance(long)", e.getMessage());
        }
        PDAppearanceDictionary appearance = new PDAppearanceDictionary();
        appearance.setNormalAppearance(stream);
        annotation.setAppearance(appearance);
    }

    /** The annotation's colour entry as components, or null when it has none. */
    private static float[] colour(PDAnnotation annotation, COSName key) {
        COSArray array = annotation.getCOSObject().getCOSArray(key);
        return array == null || array.size() == 0 ? null : array.toFloatArray();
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

    /** Sets the annotation's text. */
    public void setContents(String contents) throws PDFNetException {
        annotation("Annot.setContents").setContents(contents);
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
