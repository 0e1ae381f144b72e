package viewer.core.display;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.soldebex.pdf.Rect;

/**
 * The page previews the renderer has delivered, by page number. Callers hold the view's render
 * lock.
 */
public class ThumbnailManager {
    public final SparseArray<ThumbnailEntry> thumbnails = new SparseArray<>();

    public void setThumbnail(int page, Bitmap bitmap, Rect crop, Rect clipRect) {
        // An existing entry is reused, so its box survives a new preview.
        ThumbnailEntry entry = thumbnails.get(page);
        if (entry == null) {
            entry = new ThumbnailEntry();
            thumbnails.put(page, entry);
        }
        // The previous bitmap is replaced, not recycled, here.
        entry.bitmap = bitmap;
        entry.crop = crop;
        entry.clipRect = clipRect;
    }

    public ThumbnailEntry get(int page) {
        return thumbnails.get(page);
    }

    public void clear() {
        thumbnails.clear();
    }
}
