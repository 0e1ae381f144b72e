package viewer.core.display;

import android.graphics.Bitmap;

import com.soldebex.pdf.Rect;

/**
 * A page's low-resolution preview: the bitmap, the page's crop box and the clip the bitmap
 * covers (both in page units), and the page box last read for it.
 */
public class ThumbnailEntry {
    public Bitmap bitmap;
    public Rect crop;
    public Rect clipRect;
    /**
     * setThumbnail leaves box untouched, so it keeps whatever was stored last.
     */
    public Rect box;
}
