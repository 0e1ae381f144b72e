package com.soldebex.sdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFNet;

import org.apache.pdfbox.cos.COSDictionary;

/**
 * Stand-in for the PDF SDK's set of free-standing objects (the SDK cannot be had here): makes
 * PDFBox dictionaries that belong to no document.
 */
public class ObjSet {
    public Obj createObj() throws PDFNetException {
        PDFNet.checkInitialized("ObjSet.createObj");
        return Obj.create(Obj.handleOf(new COSDictionary()), this);
    }
}
