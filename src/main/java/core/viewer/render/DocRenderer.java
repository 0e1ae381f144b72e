package core.viewer.render;

import android.graphics.RectF;
import android.os.SystemClock;
import android.util.SparseArray;

/**
 * Animates the view from one zoom to another: between start and end it reports the page
 * rectangles interpolated for the current time. Render mode 1 means the animation runs, 2 that
 * it has just ended (reported once), 0 that it is idle.
 */
public class DocRenderer {
    public boolean animating;
    public boolean zooming;
    public boolean finished = true;
    public final int duration;
    private long startTime;
    private boolean endReported = true;
    private RectF startRect;
    private RectF endRect;
    private SparseArray<RectF> startPages = new SparseArray<>();
    private SparseArray<RectF> endPages = new SparseArray<>();
    private final SparseArray<RectF> current = new SparseArray<>();

    public DocRenderer(int duration) {
        this.duration = duration;
    }

    public void start(RectF startRect, RectF endRect, SparseArray<RectF> startPages, SparseArray<RectF> endPages) {
        this.startRect = startRect;
        this.endRect = endRect;
        // Null page sets are taken as empty, so the interpolation loop never meets null.
        this.startPages = startPages != null ? startPages : new SparseArray<RectF>();
        this.endPages = endPages != null ? endPages : new SparseArray<RectF>();
        startTime = SystemClock.uptimeMillis();
        animating = true;
        finished = false;
        endReported = false;
    }

    private float progress() {
        if (finished) {
            return 1f;
        }
        // A duration of zero or less jumps straight to the end. For example, 150 ms into a 300 ms
        // run gives t = 0.5.
        float t = duration <= 0 ? 1f : (SystemClock.uptimeMillis() - startTime) / (float) duration;
        // The first call that reaches the end clears all three flags, so any of the getters can
        // end the animation.
        if (t >= 1f) {
            t = 1f;
            finished = true;
            animating = false;
            zooming = false;
        }
        return t;
    }

    /** 1 while the animation runs, 2 once right after it ended, otherwise 0. */
    public int getRenderMode() {
        progress();
        if (!finished) {
            return 1;
        }
        // Mode 2 is reported exactly once per start, because start clears endReported and this
        // sets it again.
        if (!endReported) {
            endReported = true;
            return 2;
        }
        return 0;
    }

    /** 1 while an animation is running, 0 otherwise. */
    public int getState() {
        progress();
        return finished ? 0 : 1;
    }

    public SparseArray<RectF> getVisiblePageRects() {
        float t = progress();
        // The same array is refilled on every call, so callers must not keep it across calls.
        current.clear();
        for (int i = 0; i < endPages.size(); i++) {
            int page = endPages.keyAt(i);
            RectF to = endPages.valueAt(i);
            // A page missing from startPages starts at its end rect and so does not move. A page
            // found only in startPages is not reported.
            RectF from = startPages.get(page, to);
            // Linear interpolation per edge. For example, left moving from 0 to 100 at t = 0.25
            // gives 25.
            current.put(page, new RectF(from.left + (to.left - from.left) * t, from.top + (to.top - from.top) * t,
                    from.right + (to.right - from.right) * t, from.bottom + (to.bottom - from.bottom) * t));
        }
        return current;
    }

    public void reset() {
        // endReported is set too, so a reset never yields a mode-2 frame.
        finished = true;
        endReported = true;
        animating = false;
        zooming = false;
        current.clear();
    }
}
