package core.viewer.render.pool;

import android.graphics.Rect;

import java.util.ArrayDeque;

/**
 * Process-wide pool of spare rects, so drawing does not allocate one per page and frame.
 */
public class RectPool {
    public static final RectPool INSTANCE = new RectPool();

    public static class Holder {
        /**
         * The same object as RectPool.INSTANCE, not a second pool.
         */
        public static final RectPool INSTANCE = RectPool.INSTANCE;
    }

    private final ArrayDeque<Rect> rects = new ArrayDeque<>();
    public int size;

    public static RectPool getInstance() {
        return INSTANCE;
    }

    public synchronized Rect acquire() {
        Rect rect = rects.poll();
        if (rect == null) {
            return new Rect();
        }
        size--;
        // Pooled rects come back empty whatever they held when recycled.
        rect.setEmpty();
        return rect;
    }

    public synchronized void recycle(Rect rect) {
        if (rect != null) {
            // The pool is unbounded, and size counts the rects it holds. A caller must not use a
            // rect after recycling it, nor recycle it twice.
            rects.push(rect);
            size++;
        }
    }

    public void release(Rect rect) {
        recycle(rect);
    }
}
