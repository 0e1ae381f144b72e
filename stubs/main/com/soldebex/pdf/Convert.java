package com.soldebex.pdf;

import com.soldebex.common.HandleTable;
import com.soldebex.common.PDFNetException;
import com.soldebex.filters.Filter;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the PDF SDK's converter (the SDK cannot be had here), handing the work to
 * PDFBox: a PDF is opened as it is, an image (JPEG, PNG, GIF, BMP) becomes a one-page PDF;
 * anything else fails.
 */
public class Convert {

    private static void addImagePage(PDDocument document, PDImageXObject image) throws IOException {
        PDPage page = new PDPage(new PDRectangle(image.getWidth(), image.getHeight()));
        document.addPage(page);
        try (PDPageContentStream content = new PDPageContentStream(document, page)) {
            content.drawImage(image, 0, 0);
        }
    }

    /** Appends the file at path, converted to PDF, to the document with handle doc. */
    public static void FileToPdf(long doc, String path) throws PDFNetException {
        PDFNet.checkInitialized("FileToPdf(PDFDoc, String)");
        PDDocument document = HandleTable.<PDFDoc>get(doc).getPDDocument();
        try {
            addImagePage(document, PDImageXObject.createFromFileByContent(new File(path), document));
        } catch (IOException | IllegalArgumentException e) {
            throw new PDFNetException("", 0L, "com.soldebex.pdf.Convert", "FileToPdf(PDFDoc, String)",
                    "Cannot convert " + path + ": " + e.getMessage());
        }
    }

    private static DocumentConversion convert(byte[] bytes, String name) {
        DocumentConversion conversion = new DocumentConversion();
        try {
            PDFNet.checkInitialized("Convert");
            PDDocument document;
            if (bytes.length > 4 && bytes[0] == '%' && bytes[1] == 'P' && bytes[2] == 'D' && bytes[3] == 'F') {
                document = Loader.loadPDF(new RandomAccessReadBuffer(bytes));
            } else {
                document = new PDDocument();
                addImagePage(document, PDImageXObject.createFromByteArray(document, bytes, name));
            }
            conversion.doc = new PDFDoc(document);
            conversion.status = 1;
        } catch (Exception e) {
            conversion.status = 2;
            conversion.error = e.getMessage();
        }
        return conversion;
    }

    /** Converts the file at path; returns the conversion's handle. */
    public static long UniversalConversion(String path, long options) throws PDFNetException {
        try {
            return convert(Files.readAllBytes(Paths.get(path)), path).impl;
        } catch (IOException e) {
            throw new PDFNetException("", 0L, "com.soldebex.pdf.Convert", "UniversalConversion", e.getMessage());
        }
    }

    /** Converts what the filter reads. */
    public static DocumentConversion convertWithFilter(Filter filter, Object options) throws PDFNetException {
        try (InputStream in = filter.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return convert(out.toByteArray(), "filter");
        } catch (IOException e) {
            throw new PDFNetException("", 0L, "com.soldebex.pdf.Convert", "convertWithFilter", e.getMessage());
        }
    }
}
