package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;

/**
 * Stand-in for the PDF SDK's action (the SDK cannot be had here): an action dictionary read
 * through PDFBox. {@code a} is the handle of the dictionary.
 */
public class Action {
    private static final String[] TYPES = {"GoTo", "GoToR", "GoToE", "Launch", "Thread", "URI", "Sound", "Movie",
            "Hide", "Named", "SubmitForm", "ResetForm", "ImportData", "JavaScript", "SetOCGState", "Rendition",
            "Trans", "GoTo3DView", "RichMediaExecute"};

    public final long a;

    public Action(long handle, Object owner) {
        this.a = handle;
    }

    /** The action's dictionary. */
    public Obj b() {
        return Obj.create(a, this);
    }

    private static COSDictionary dict(long handle) throws PDFNetException {
        COSBase base = Obj.cos(handle);
        if (!(base instanceof COSDictionary)) {
            throw new PDFNetException("", 0L, "com.soldebex.pdf.Action", "dict(long)", "Not an action.");
        }
        return (COSDictionary) base;
    }

    /** The action type: 0 GoTo, 1 GoToR, ... 9 Named, ...; -1 when unknown. */
    public static int GetType(long handle) throws PDFNetException {
        String type = dict(handle).getNameAsString(COSName.S);
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(type)) {
                return i;
            }
        }
        return -1;
    }

    /** The first of the actions that follow this one, or the 0 handle. */
    public static long GetNext(long handle) throws PDFNetException {
        COSBase next = dict(handle).getDictionaryObject(COSName.NEXT);
        if (next instanceof COSArray) {
            next = ((COSArray) next).size() > 0 ? ((COSArray) next).getObject(0) : null;
        }
        return next instanceof COSDictionary ? Obj.handleOf(next) : 0L;
    }
}
