package com.soldebex.pdf;

/**
 * Stand-in for the PDF SDK's annotation (the SDK cannot be had here). {@code a} is the
 * annotation's handle.
 */
public class Annot {
    public final long a;
    public final Object owner;

    public Annot(long handle, Object owner) {
        this.a = handle;
        this.owner = owner;
    }
}
