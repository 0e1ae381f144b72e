package com.soldebex.common;

/**
 * Stand-in for the PDF SDK's 2D affine matrix (the SDK cannot be had here): the viewer's device
 * transform, of which nothing reads the values.
 */
public class Matrix2D {
    public Matrix2D(long handle) {
    }
}
