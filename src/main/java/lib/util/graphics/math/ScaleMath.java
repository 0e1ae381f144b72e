package lib.util.graphics.math;

/** Arithmetic for scaling about a focus point. */
public final class ScaleMath {
    private ScaleMath() {
    }

    /**
     * Where the far edge of a span of the given size lands when the span is scaled by scale
     * about focus and focus is moved to newFocus.
     */
    public static float scaleOffset(int size, float focus, float scale, float newFocus) {
        // For example, size 100, focus 40, scale 2 and newFocus 50 give 50 + 2 × 60 = 170.
        return newFocus + scale * (size - focus);
    }
}
