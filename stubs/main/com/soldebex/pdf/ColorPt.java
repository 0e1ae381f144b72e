package com.soldebex.pdf;

import com.soldebex.common.HandleTable;

/**
 * Stand-in for the PDF SDK's colour value (the SDK cannot be had here): up to four components.
 * {@code handle} is its handle.
 */
public class ColorPt {
    public final double[] components;
    public final long handle;

    public ColorPt(double x, double y, double z) {
        this.components = new double[] {x, y, z};
        this.handle = HandleTable.put(this);
    }
}
