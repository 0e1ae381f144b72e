package com.soldebex.pdf;

import com.soldebex.common.HandleTable;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Stand-in for the PDF SDK's page iterator (the SDK cannot be had here), over a PDFBox document's
 * pages. {@code c} is the iterator's handle and {@code d} the document it walks;
 * {@code PDFNetIterator.NextD(c)} gives the handle of the next page and moves on.
 */
public class PageIterator implements Iterator<Long> {
    public final long c;
    public final Object d;
    private final PDDocument document;
    private int next;

    PageIterator(PDFDoc doc, int firstPage) {
        this.d = doc;
        this.document = doc.getPDDocument();
        this.next = firstPage - 1;
        this.c = HandleTable.put(this);
    }

    @Override
    public boolean hasNext() {
        return next < document.getNumberOfPages();
    }

    @Override
    public Long next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new Page(document.getPage(next++)).a;
    }
}
