package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Stand-in for the PDF SDK's text search result (the SDK cannot be had here): one hit of a search,
 * with its page (from 1) and the line around it. {@code findAll} searches the document through
 * PDFBox's text extraction, page by page, ignoring case.
 */
public class TextSearchResult {
    private final int pageNum;
    private final String resultStr;
    private final String ambientStr;

    private TextSearchResult(int pageNum, String resultStr, String ambientStr) {
        this.pageNum = pageNum;
        this.resultStr = resultStr;
        this.ambientStr = ambientStr;
    }

    public int getPageNum() {
        return pageNum;
    }

    public String getResultStr() {
        return resultStr;
    }

    public String getAmbientStr() {
        return ambientStr;
    }

    /** Every hit of pattern in doc, in page order; an empty pattern finds nothing. */
    public static ArrayList<TextSearchResult> findAll(PDFDoc doc, String pattern) throws PDFNetException {
        PDFNet.checkInitialized("TextSearch.Run()");
        ArrayList<TextSearchResult> found = new ArrayList<>();
        int length = pattern.length();
        if (length == 0) {
            return found;
        }
        PDDocument document = doc.getPDDocument();
        try {
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setLineSeparator("\n");
            for (int page = 1; page <= document.getNumberOfPages(); page++) {
                stripper.setStartPage(page);
                stripper.setEndPage(page);
                String text = stripper.getText(document);
                int i = 0;
                while (i + length <= text.length()) {
                    if (!text.regionMatches(true, i, pattern, 0, length)) {
                        i++;
                        continue;
                    }
                    int lineEnd = text.indexOf('\n', i + length);
                    String line = text.substring(text.lastIndexOf('\n', i) + 1, lineEnd < 0 ? text.length() : lineEnd);
                    found.add(new TextSearchResult(page, text.substring(i, i + length), line.trim()));
                    i += length;
                }
            }
        } catch (IOException e) {
            throw new PDFNetException("", 0L, "com.soldebex.pdf.TextSearchResult", "findAll(PDFDoc, String)",
                    e.getMessage());
        }
        return found;
    }
}
