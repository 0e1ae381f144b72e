package app.viewer.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapPoolTest {

    /**
     * The pool is a shared singleton, so each test clears it first; otherwise a bitmap put by
     * another test could be handed out.
     */
    private final BitmapPool pool = BitmapPool.Holder.INSTANCE;
    private final Resources res = RuntimeEnvironment.getApplication().getResources();
    private final int id = android.R.drawable.star_big_on;

    /** The star's size as decoded, without its pixels. */
    private BitmapFactory.Options bounds() {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, bounds);
        return bounds;
    }

    @Test
    public void decodingReusesAPooledBitmapOfTheSameSize() {
        pool.clear();
        BitmapFactory.Options bounds = bounds();
        Bitmap pooled = Bitmap.createBitmap(bounds.outWidth, bounds.outHeight, Bitmap.Config.ARGB_8888);
        pool.put(pooled);

        assertSame(pooled, pool.decodeSampledResource(res, id, bounds.outWidth, bounds.outHeight));
    }

    @Test
    public void aSampledDecodeKeepsAtLeastTheRequestedSize() {
        pool.clear();
        BitmapFactory.Options bounds = bounds();
        // Just under half the width, so a sample size of 2 still meets the request and 4 would
        // not; e.g. a width of 48 gives a request of 23 and a decoded width of 24, not 12.
        int req = bounds.outWidth / 2 - 1;

        assertEquals(bounds.outWidth / 2, pool.decodeSampledResource(res, id, req, req).getWidth());
    }

    @Test
    public void aPooledBitmapIsHandedOutOnceAndOnlyForItsSizeAndConfig() {
        pool.clear();
        Bitmap pooled = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        pool.put(pooled);
        // An immutable copy of the same size and config; only the first bitmap is ever handed
        // back, and the last assertion shows the copy is not.
        pool.put(Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false));

        // Width and height swapped: the same pixel count but a different size, so nothing matches.
        assertNull(pool.getReusableBitmap(4, 8, Bitmap.Config.ARGB_8888));
        assertNull(pool.getReusableBitmap(8, 4, Bitmap.Config.RGB_565));
        // assertSame: the very pooled instance must come back, and once taken it is gone from the
        // pool.
        assertSame(pooled, pool.getReusableBitmap(8, 4, Bitmap.Config.ARGB_8888));
        assertNull(pool.getReusableBitmap(8, 4, Bitmap.Config.ARGB_8888));
    }
}
