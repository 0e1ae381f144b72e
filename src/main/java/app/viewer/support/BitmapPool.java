/*
 * Keeps a process-wide singleton pool of mutable bitmaps to reuse as decode targets, plus an LRU
 * cache of drawables. Callers hand bitmaps back with put, which files soft references under their
 * exact width and height. decodeSampledResource and getReusableBitmap take bitmaps out and prune
 * cleared or immutable references as they scan. Lookups and insertions lock the pool map, and the
 * enabled flag turns put and reuse off.
 */
package app.viewer.support;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import androidx.collection.LruCache;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BitmapPool {
  
  public static final int DEFAULT_VALUE = 0;
  
  /**
   * Map key for the pool: two sizes are equal when width and height match, and 100x50 hashes to 31
   * * 100 + 50 = 3150.
   */
  public class Size {
    public final int width;
    public final int height;
    
    public Size(int width, int height) {
      this.width = width;
      this.height = height;
    }
    
    @Override
    public boolean equals(Object o) {
      if(this == o) {
        return true;
      }
      if(o instanceof Size) {
        Size size = (Size) o;
        return width == size.width && height == size.height;
      }
      return false;
    }
    
    @Override
    public int hashCode() {
      return 31 * width + height;
    }
  }
  
  
  /**
   * Soft references let the garbage collector reclaim pooled bitmaps under memory pressure; a list
   * holds the same bitmap twice if it is put twice.
   */
  public final HashMap<Size, List<SoftReference<Bitmap>>> pool = new HashMap<>(16);
  
  public boolean enabled = true;
  
  /**
   * With sizeOf not overridden, each entry counts as 1, so the cache holds up to 4096 drawables.
   */
  public LruCache<String, BitmapDrawable> drawableCache = new LruCache<String, BitmapDrawable>(4096) {
    
  };
  
  public static class Holder {
    public static final BitmapPool INSTANCE = new BitmapPool();
  }

  private BitmapPool() {
  }

  public void clear() {
    synchronized(pool) {
      pool.clear();
    }
    // trimToSize(-1) evicts every cached drawable; enabled is false meanwhile, so put and reuse
    // lookups made during the eviction do nothing.
    enabled = false;
    drawableCache.trimToSize(-1);
    enabled = true;
  }

  /**
   * Decodes in two passes: the first reads only the bounds to pick a power-of-two sample size, and
   * the second decodes, reusing a pooled bitmap through inBitmap when one fits.
   */
  public Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(res, resId, options);
    // With a zero requested width or height, inSampleSize stays 0, which skips exact-size reuse
    // and makes every pooled bitmap unusable below.
    if(reqWidth != 0 && reqHeight != 0) {
      int height = options.outHeight;
      int width = options.outWidth;
      int inSampleSize = 1;
      if(height > reqHeight || width > reqWidth) {
        int halfHeight = height / 2;
        int halfWidth = width / 2;
        // For a 4000x3000 image and a 500x500 request, the halves are 2000 and 1500; the loop
        // doubles to 2, then to 4, where 1500 / 4 = 375 is no longer above 500.
        while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
          inSampleSize *= 2;
        }
        // A sample size of n keeps one pixel in n * n. In that example, 750,000 pixels quarter to
        // 187,500, under the 500,000 cap, so the sample size ends at 8.
        long totalPixels = width * height / (inSampleSize * inSampleSize);
        long totalReqPixelsCap = reqWidth * reqHeight * 2;
        while(totalPixels > totalReqPixelsCap) {
          inSampleSize *= 2;
          totalPixels /= 4;
        }
      }
      options.inSampleSize = inSampleSize;
    }
    options.inJustDecodeBounds = false;
    options.inMutable = true;
    Bitmap bitmap = null;
    if(enabled && !pool.isEmpty()) {
      synchronized(pool) {
        if(options.inSampleSize == 1) {
          // Sample size 1 means the output has the source's exact size, so a pooled bitmap of that
          // size and config can be used.
          bitmap = getReusableBitmap(options.outWidth, options.outHeight, options.inPreferredConfig);
        }
        if(bitmap == null) {
          Set<Size> sizes = pool.keySet();
          Iterator<Size> it = sizes.iterator();
          while(it.hasNext()) {
            List<SoftReference<Bitmap>> list = pool.get(it.next());
            if(list != null && !list.isEmpty()) {
              Iterator<SoftReference<Bitmap>> listIt = list.iterator();
              while(listIt.hasNext()) {
                Bitmap b = listIt.next().get();
                if(b != null && b.isMutable()) {
                  boolean canUse;
                  int inSampleSize = options.inSampleSize;
                  if(inSampleSize == 0) {
                    canUse = false;
                  } else {
                    // Bytes per pixel follow the candidate's config; any other config counts as 1.
                    int bpp = 1;
                    Bitmap.Config config = b.getConfig();
                    if(config == Bitmap.Config.ARGB_8888) {
                      bpp = 4;
                    } else if(config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
                      bpp = 2;
                    } else if(config == Bitmap.Config.ALPHA_8) {
                      bpp = 1;
                    }
                    int width = options.outWidth / inSampleSize;
                    int height = options.outHeight / inSampleSize;
                    // For example, a 1000x800 source at sample size 2 needs 500 * 400 * 4 =
                    // 800,000 bytes with ARGB_8888.
                    canUse = width * height * bpp <= b.getAllocationByteCount();
                  }
                  if(canUse) {
                    // Removed so the same bitmap is not handed to two decodes.
                    listIt.remove();
                    bitmap = b;
                  }
                  // Only the first live bitmap of each size is checked
                  break;
                } else {
                  // Cleared or immutable references are dropped from the pool.
                  listIt.remove();
                }
              }
            }
          }
        }
      }
    }
    if(bitmap != null) {
      options.inBitmap = bitmap;
    }
    return BitmapFactory.decodeResource(res, resId, options);
  }

  /**
   * Null bitmaps, and any bitmap while the pool is disabled, are ignored.
   */
  public void put(Bitmap bitmap) {
    if(enabled && bitmap != null) {
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      Size size = new Size(width, height);
      synchronized(pool) {
        List<SoftReference<Bitmap>> list = pool.get(size);
        if(list == null) {
          list = new ArrayList<>();
          pool.put(size, list);
        }
        list.add(new SoftReference<>(bitmap));
      }
    }
  }
  
  /**
   * Returns a pooled bitmap only for positive sizes with an exact width, height and config match,
   * otherwise null.
   */
  public Bitmap getReusableBitmap(int width, int height, Bitmap.Config config) {
    Bitmap result = null;
    if(enabled && width > 0 && height > 0) {
      if(!pool.isEmpty()) {
        Size size = new Size(width, height);
        synchronized(pool) {
          List<SoftReference<Bitmap>> list = pool.get(size);
          if(list != null && !list.isEmpty()) {
            Iterator<SoftReference<Bitmap>> it = list.iterator();
            while(it.hasNext()) {
              Bitmap b = it.next().get();
              if(b != null && b.isMutable()) {
                if(config == b.getConfig()) {
                  it.remove();
                  result = b;
                  break;
                }

              } else
                it.remove();
            }
          }
        }
      }
    }
    return result;
  }

}
