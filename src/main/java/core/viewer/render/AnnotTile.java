package core.viewer.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * An annotation's rendered appearance: a bitmap, or the renderer's vector data for it, placed at
 * its bounds on the page. A tile without a bitmap has nothing this side can paint.
 */
public class AnnotTile {
    public final Bitmap bitmap;
    public final int[] data;
    public Rect bounds;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public AnnotTile(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.data = null;
    }

    public AnnotTile(int[] data) {
        this.bitmap = null;
        this.data = data;
    }

    public void setMultiplyBlend(boolean multiply) {
        // MULTIPLY darkens what is under the tile, and null restores the paint's default
        // source-over drawing.
        paint.setXfermode(multiply ? new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY) : null);
    }

    public static Rect boundsOf(AnnotTile tile) {
        // Returns a copy, so callers can change it without moving the tile. It returns null when
        // there is no tile or no bounds.
        return tile == null || tile.bounds == null ? null : new Rect(tile.bounds);
    }

    /** Paints the bitmap at (x, y) scaled by the zoom factors. */
    public void draw(Canvas canvas, int x, int y, double zoomX, double zoomY, double scaleX, double scaleY) {
        // Vector-only tiles and released tiles draw nothing.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.translate(x, y);
        // The ratio of scale to zoom sets the drawn size. For example, scaleX 2 with zoomX 1
        // paints the bitmap at twice its pixel width.
        canvas.scale((float) (scaleX / zoomX), (float) (scaleY / zoomY));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
    }

    /**
     * After this call the tile can no longer be drawn, since draw skips recycled bitmaps.
     */
    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
