package com.soldebex.common;

/**
 * Stand-in for the PDF SDK's 2D affine matrix (the SDK cannot be had here): a, b, c, d, h, v
 * as in a PDF content stream. A handle of a double[6] gives those values, any other the
 * identity.
 */
public class Matrix2D {
    public final double[] m = {1, 0, 0, 1, 0, 0};

    public Matrix2D(long handle) {
        Object values = HandleTable.get(handle);
        if (values instanceof double[] && ((double[]) values).length == 6) {
            System.arraycopy((double[]) values, 0, m, 0, 6);
        }
    }
}
