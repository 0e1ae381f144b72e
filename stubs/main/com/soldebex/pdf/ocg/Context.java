package com.soldebex.pdf.ocg;

/**
 * Stand-in for the PDF SDK's optional-content context (the SDK cannot be had here): which
 * layers a view shows. {@code handle} is its handle.
 */
public class Context {
    public final long handle;

    public Context(long handle, Object owner) {
        this.handle = handle;
    }
}
