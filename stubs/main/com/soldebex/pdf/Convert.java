package com.soldebex.pdf;

import com.soldebex.common.HandleTable;
import com.soldebex.common.PDFNetException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the PDF SDK's file conversion (the SDK cannot be had here), handing the work to
 * PDFBox: an image file becomes one page of its own size; any other file is refused.
 */
public class Convert {

    /** Appends the file at path, converted to PDF, to the document with handle doc. */
    public static void FileToPdf(long doc, String path) throws PDFNetException {
        PDFNet.checkInitialized("FileToPdf(PDFDoc, String)");
        PDDocument document = HandleTable.<PDFDoc>get(doc).getPDDocument();
        try {
            PDImageXObject image = PDImageXObject.createFromFileByContent(new File(path), document);
            PDPage page = new PDPage(new PDRectangle(image.getWidth(), image.getHeight()));
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.drawImage(image, 0, 0);
            }
        } catch (IOException | IllegalArgumentException e) {
            throw new PDFNetException("", 0L, "com.soldebex.pdf.Convert", "FileToPdf(PDFDoc, String)",
                    "Cannot convert " + path + ": " + e.getMessage());
        }
    }
}
