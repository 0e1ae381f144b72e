package com.soldebex.pdf;

import com.soldebex.common.HandleTable;
import com.soldebex.common.PDFNetException;

/**
 * Stand-in for the PDF SDK's rectangle (the SDK cannot be had here): two corners in PDF units.
 * {@code a} is its handle; c()/d() are x1/x2 and e()/f() are y1/y2.
 */
public class Rect {
    public final long a;
    private double x1;
    private double y1;
    private double x2;
    private double y2;

    public Rect(double x1, double y1, double x2, double y2) throws PDFNetException {
        PDFNet.checkInitialized("Rect");
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.a = HandleTable.put(this);
    }

    public Rect() throws PDFNetException {
        this(0, 0, 0, 0);
    }

    /** The rectangle the handle stands for. */
    public Rect(long handle) {
        Rect other = HandleTable.get(handle);
        this.a = handle;
        if (other != null) {
            x1 = other.x1;
            y1 = other.y1;
            x2 = other.x2;
            y2 = other.y2;
        }
    }

    public void set(double x1, double y1, double x2, double y2) throws PDFNetException {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public double getX1() {
        return x1;
    }

    public double getY1() {
        return y1;
    }

    public double getX2() {
        return x2;
    }

    public double getY2() {
        return y2;
    }

    public double getWidth() {
        return Math.abs(x2 - x1);
    }

    public double getHeight() {
        return Math.abs(y2 - y1);
    }

    public double c() {
        return x1;
    }

    public double d() {
        return x2;
    }

    public double e() {
        return y1;
    }

    public double f() {
        return y2;
    }
}
