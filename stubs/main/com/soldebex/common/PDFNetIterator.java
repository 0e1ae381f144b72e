package com.soldebex.common;

import java.util.Iterator;

/**
 * Stand-in for the PDF SDK's iterator calls (the SDK cannot be had here): an iterator is known by
 * its handle; NextD gives its next item (a handle) and moves it on.
 */
public class PDFNetIterator {

    public static long NextD(long handle) throws PDFNetException {
        Object iterator = HandleTable.get(handle);
        if (!(iterator instanceof Iterator) || !((Iterator<?>) iterator).hasNext()) {
            throw new PDFNetException("", 0L, "com.soldebex.common.PDFNetIterator", "NextD(long)", "No next item.");
        }
        return (Long) ((Iterator<?>) iterator).next();
    }
}
