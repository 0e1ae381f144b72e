package com.soldebex.pdf;

import com.soldebex.common.HandleTable;
import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.SDFDoc;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the PDF SDK's document (the SDK cannot be had here), handing the work to PDFBox.
 * {@code a} is the document's handle.
 */
public class PDFDoc {
    public final long a;
    private final PDDocument document;

    public PDFDoc() throws PDFNetException {
        PDFNet.checkInitialized("PDFDoc()");
        this.document = new PDDocument();
        this.a = HandleTable.put(this);
    }

    public PDFDoc(String path) throws PDFNetException {
        PDFNet.checkInitialized("PDFDoc(String)");
        try {
            this.document = Loader.loadPDF(new File(path));
        } catch (IOException e) {
            throw new PDFNetException("", 0L, "com.soldebex.pdf.PDFDoc", "PDFDoc(String)", e.getMessage());
        }
        this.a = HandleTable.put(this);
    }

    public PDDocument getPDDocument() {
        return document;
    }

    /** Saves to path; PDFBox writes only the objects reachable from the trailer, so unused ones go. */
    public void s(String path, SDFDoc.a_2 mode, Object progress) throws PDFNetException {
        try {
            document.save(new File(path));
        } catch (IOException e) {
            throw new PDFNetException("", 0L, "com.soldebex.pdf.PDFDoc", "save(String)", e.getMessage());
        }
    }
}
