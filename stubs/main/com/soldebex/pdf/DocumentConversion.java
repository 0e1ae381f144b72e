package com.soldebex.pdf;

import com.soldebex.common.HandleTable;

/**
 * Stand-in for the PDF SDK's document conversion (the SDK cannot be had here): the outcome of a
 * {@link Convert} call. {@code impl} is its handle; the status is 0 incomplete, 1 success,
 * 2 failure.
 */
public class DocumentConversion {
    public final long impl;
    PDFDoc doc;
    int status;
    String error;

    DocumentConversion() {
        this.impl = HandleTable.put(this);
    }

    /** The conversion the handle stands for. */
    public DocumentConversion(long handle) {
        DocumentConversion other = HandleTable.get(handle);
        this.impl = handle;
        if (other != null) {
            doc = other.doc;
            status = other.status;
            error = other.error;
        }
    }

    public int getConversionStatus() {
        return status;
    }

    /** Lets go of the converted document. */
    public void release() {
        doc = null;
    }
}
