package com.soldebex.filters;

import com.soldebex.common.HandleTable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the PDF SDK's data filter (the SDK cannot be had here): a source of bytes.
 * {@code handle} is its handle.
 */
public abstract class Filter {
    public final long handle = HandleTable.put(this);

    /** The bytes this filter reads. */
    public abstract InputStream openStream() throws IOException;
}
