package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

import java.io.IOException;

/**
 * Stand-in for the PDF SDK's text extractor (the SDK cannot be had here), handing the work to
 * PDFBox: Begin takes a page, GetAsText gives its text.
 */
public class TextExtractor {
    private Page page;

    public void Begin(Page page) {
        this.page = page;
    }

    public String GetAsText() throws PDFNetException {
        PDFNet.checkInitialized("TextExtractor.GetAsText()");
        try (PDDocument document = new PDDocument()) {
            document.importPage(page.getPDPage());
            return new PDFTextStripper().getText(document);
        } catch (IOException e) {
            throw new PDFNetException("", 0L, "com.soldebex.pdf.TextExtractor", "GetAsText()", e.getMessage());
        }
    }
}
