package app.viewer;

/**
 * A point in PDF page space.
 */
public class DoublePoint {
    /**
     * Both coordinates are page-space values, not view pixels.
     */
    public double x;
    public double y;
}
