package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PDF SDK's text search result (the SDK cannot be had here): one hit of a search,
 * with its page (from 1), the line around it and its quads. {@code findAll} searches the document
 * through PDFBox's text extraction, page by page, ignoring case; the quads come from the hit's text
 * positions, one per line of the hit, 8 numbers each in PDF page space: lower left, lower right,
 * upper right, upper left.
 */
public class TextSearchResult {
    private final int pageNum;
    private final String ambientStr;
    private final double[] quads;

    private TextSearchResult(int pageNum, String ambientStr, double[] quads) {
        this.pageNum = pageNum;
        this.ambientStr = ambientStr;
        this.quads = quads;
    }

    public int getPageNum() {
        return pageNum;
    }

    public String getAmbientStr() {
        return ambientStr;
    }

    public double[] getQuads() {
        return quads;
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
            PositionStripper stripper = new PositionStripper();
            stripper.setLineSeparator("\n");
            for (int page = 1; page <= document.getNumberOfPages(); page++) {
                stripper.setStartPage(page);
                stripper.setEndPage(page);
                stripper.chars.clear();
                String text = stripper.getText(document);
                int i = 0;
                while (i + length <= text.length()) {
                    if (!text.regionMatches(true, i, pattern, 0, length)) {
                        i++;
                        continue;
                    }
                    int lineEnd = text.indexOf('\n', i + length);
                    String line = text.substring(text.lastIndexOf('\n', i) + 1, lineEnd < 0 ? text.length() : lineEnd);
                    found.add(new TextSearchResult(page, line.trim(),
                            quads(stripper.chars, i, i + length, document.getPage(page - 1).getCropBox())));
                    i += length;
                }
            }
        } catch (IOException e) {
            throw new PDFNetException("", 0L, "com.soldebex.pdf.TextSearchResult", "findAll(PDFDoc, String)",
                    e.getMessage());
        }
        return found;
    }

    /** One quad per line for the characters from start to end (text positions are top-down). */
    private static double[] quads(List<TextPosition> chars, int start, int end, PDRectangle crop) {
        List<Double> quads = new ArrayList<>();
        TextPosition first = null;
        float left = 0;
        float right = 0;
        float height = 0;
        for (int k = start; k <= end; k++) {
            TextPosition p = k < end && k < chars.size() ? chars.get(k) : null;
            if (p == null && k < end) {
                continue;
            }
            if (first != null && (p == null || p.getYDirAdj() != first.getYDirAdj())) {
                double bottom = crop.getUpperRightY() - first.getYDirAdj();
                double top = bottom + height;
                double x1 = crop.getLowerLeftX() + left;
                double x2 = crop.getLowerLeftX() + right;
                for (double v : new double[] {x1, bottom, x2, bottom, x2, top, x1, top}) {
                    quads.add(v);
                }
                first = null;
            }
            if (p == null) {
                continue;
            }
            if (first == null) {
                first = p;
                left = p.getXDirAdj();
                right = left;
                height = 0;
            }
            left = Math.min(left, p.getXDirAdj());
            right = Math.max(right, p.getXDirAdj() + p.getWidthDirAdj());
            height = Math.max(height, p.getHeightDir());
        }
        double[] result = new double[quads.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = quads.get(i);
        }
        return result;
    }

    /** Keeps the text position of each character it writes, index for index (null for separators). */
    private static class PositionStripper extends PDFTextStripper {
        final List<TextPosition> chars = new ArrayList<>();

        @Override
        protected void writeString(String text, List<TextPosition> positions) throws IOException {
            while (chars.size() < ((StringWriter) output).getBuffer().length()) {
                chars.add(null);
            }
            for (int i = 0; i < text.length(); i++) {
                chars.add(positions.isEmpty() ? null : positions.get(Math.min(positions.size() - 1, i * positions.size() / text.length())));
            }
            super.writeString(text, positions);
        }
    }
}
