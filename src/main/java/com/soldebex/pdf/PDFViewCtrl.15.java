package com.soldebex.pdf;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.OverScroller;
import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;
import com.soldebex.sdf.ObjSet;

import core.viewer.render.AnnotTile;
import core.viewer.render.BitmapPool;
import core.viewer.render.DocRenderer;
import core.viewer.render.ThumbnailCache;
import core.viewer.render.TileEntry;
import core.viewer.render.TileManager;
import core.viewer.render.pool.RectPool;
import core.viewer.ui.ViewerHelper;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;

public class PDFViewCtrl extends ViewGroup {
    public static final String TAG = PDFViewCtrl.class.getName();

    public static boolean debugEnabled = false;
    public static boolean debugLogging = false;

    public ViewEventListener eventListener;
    public ViewerHelper viewerHelper;
    public ExternalAnnotManager annotManager;
    public float currentZoom2;
    public int currentPage2;
    public int lastVisiblePage;
    public boolean isLayoutPending;
    public final Lock renderLock;
    public final Lock renderLock2;
    public SparseArray<android.graphics.Rect> pageRects;
    public boolean isAnimating2;
    public final RenderEventHandler eventHandler;
    public final DeferredHandler mLayoutHandler;
    public final UiHandler uiHandler;
    public boolean isScrolling;
    public boolean isFlinging;
    public int lastPage;
    public boolean animating;
    public int lastPageIndex;
    public int selectedPage;
    public CopyOnWriteArrayList<PageChangeListener> pageChangeListeners;
    public double minZoom;
    public double currentFitZoom;
    public List<Integer> mPageIndices;
    public int layoutMode;
    public Paint annotPaint;
    public Paint pagePaint;
    public PDFDoc pdfDoc;
    public TileManager tileManager;
    public ThumbnailCache thumbManager;
    public OverScroller scroller;
    public OverScroller horizontalScroller;
    public OverScroller zoomScroller;
    public Matrix viewMatrix;
    public Matrix pageMatrix;
    public DocRenderer mDocRenderer;
    public long nativeCtrl;

    public interface Task {
        void run();
    }

    /**
     * An object that keeps pointer to select result in native implementations.
     */
    public class Selection {
        public long handle;

        /**
         * The extra argument is not stored; only the native handle is kept.
         */
        public Selection(long handle, Object extra) {
            this.handle = handle;
        }

        public String getText() {
            // Each call goes back to the native selection through the stored handle.
            return SelectionGetAsUnicode(handle);
        }

        public double[] getQuads() {
            return SelectionGetQuads(handle);
        }
    }

    public static class HTTPRequestOptions {
        public ObjSet objSet;
        public Obj options;

        public HTTPRequestOptions() {
            // If the ObjSet cannot be created, the error is printed and both fields stay null.
            try {
                objSet = new ObjSet();
                options = objSet.a();
            } catch (PDFNetException e) {
                System.err.println("Error Occurred when creating HTTPRequestOptions.");
            }
        }
    }

    public interface UpdateListener {
        void onUpdate();
    }

    public interface ActionListener {}

    public interface StateListener {}

    public interface PageChangeListener {
        void onPageChange(int oldPage, int currentPage, PageChangeState state);
    }

    public interface PageRangeListener {
        void onPageRange(int type, int[] pages, int first, int last);
    }

    public interface ScrollOffsetListener {
        void onScrollOffsetChanged(int x, int y);
    }

    public interface TextListener {
        void onText(String text);
    }

    public enum DocumentLoadState {
        PAGE(0),
        THUMB(1),
        NAMED_DESTS(2),
        OUTLINE(3),
        FINISHED(4),
        FAILED(5),
        OPENED(6);

        public static SparseArray<DocumentLoadState> byValue;
        public final int value;

        static {
            // The lookup table maps the numeric codes 0 to 6 back to states.
            byValue = new SparseArray<>(7);
            for (DocumentLoadState state : values()) {
                byValue.put(state.value, state);
            }
        }

        DocumentLoadState(int value) {
            this.value = value;
        }
    }

    public enum ZoomLimitMode {
        ABSOLUTE(1),
        RELATIVE(2),
        NONE(3);

        ZoomLimitMode(int value) {}
    }

    public enum PageViewMode {
        FIT_PAGE(0),
        FIT_WIDTH(1),
        FIT_HEIGHT(2),
        ZOOM(3),
        NOT_DEFINED(-1);

        public static SparseArray<PageViewMode> byValue;
        public final int value;

        static {
            byValue = new SparseArray<>(5);
            for (PageViewMode mode : values()) {
                byValue.put(mode.value, mode);
            }
        }

        PageViewMode(int value) {
            this.value = value;
        }

        /**
         * Returns null for any code with no matching mode, since the SparseArray lookup finds
         * nothing; -1 maps to NOT_DEFINED.
         */
        public static PageViewMode fromValue(int value) {
            return byValue.get(value);
        }
    }

    public enum GestureType {
        SCROLLING(1),
        PINCH(2),
        FLING(3),
        DOUBLE_TAP(4),
        PAGE_SLIDING(5),
        OTHER(0);

        GestureType(int value) {}
    }

    /**
     * Holds the view only weakly, so a queued message does not keep a discarded view alive; once
     * the view is collected the loop stops, because no further message is sent.
     */
    public static final class ProgressiveRenderHandler extends Handler {
        public final WeakReference<PDFViewCtrl> viewRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl view = viewRef.get();
            if (view == null) {
                return;
            }
            try {
                // Progressive passes run only during a fling and only when the color post-process
                // mode is 0; otherwise the message just re-arms the timer.
                if (view.isFlinging && view.getColorPostProcessMode() == 0) {
                    DoProgressiveRender(view.nativeCtrl);
                }
            } catch (Exception e) {
                // Ignored; the next scheduled message renders again.
            } catch (OutOfMemoryError oomError) {
                if (debugLogging) {
                    logWrapper(4, "progressive render ran out of memory", getCallerLine(true));
                } else {
                    Log.e("PDFNet", "progressive render ran out of memory");
                }
                // On OutOfMemoryError a full re-render is requested instead of retrying this pass.
                view.mLayoutHandler.requestRender();
            }
            // Re-arms itself after every message, including after an exception, so this runs as a
            // polling loop; the delay in milliseconds is taken from view.lastPage.
            sendEmptyMessageDelayed(0, view.lastPage);
        }

        public ProgressiveRenderHandler(PDFViewCtrl view) {
            viewRef = new WeakReference<>(view);
        }
    }

    public class RenderCallback {
        private static final int ANNOT_OPERATION_ANNOT_RENDERS_COMPLETE = 131;
        private static final int ANNOT_OPERATION_CLEAR_ALL_ANNOT_BITMAPS = 130;
        private static final int ANNOT_OPERATION_MULT_BLEND_ANNOT_BITMAP = 2;
        private static final int ANNOT_OPERATION_MULT_BLEND_ANNOT_VECTOR = 4;
        private static final int ANNOT_OPERATION_NORMAL_ANNOT_BITMAP = 1;
        private static final int ANNOT_OPERATION_NORMAL_ANNOT_VECTOR = 3;
        private static final int ANNOT_OPERATION_REINDEX_ANNOT_BITMAP = 132;
        private static final int ANNOT_OPERATION_REMOVE_ANNOT_BITMAP = 129;
        private static final int ANNOT_OPERATION_RESIZE_ANNOT_BITMAP = 128;
        private static final int TILE_TYPE_FINAL_RENDER = 0;
        private static final int TILE_TYPE_PROGRESSIVE_RENDER = 1;
        private static final int TILE_TYPE_OFFSCREEN_RENDER = 2;
        private static final int TILE_TYPE_LOW_RES_PREVIEW = 3;

        /**
         * Receives one rendered tile. Preview tiles go to the thumbnail cache; all other tiles go
         * to the tile manager under renderLock.
         */
        @SuppressLint("DefaultLocale")
        private void DeluxeCreateTileProc(PDFViewCtrl view, int[] data, int width, int height, int tileSize, int pgNum,
                                          long clip_x, long clip_y, int tileID, int tileX,
                                          int tileY, int renderId, int page_index, int progressiveIndex,
                                          int sequenceNo) {
            // While animating, every incoming tile is discarded before any bitmap is allocated.
            if (animating) {
                if (debugLogging) {
                    logWrapper(4, String.format("Ignore Tile %d due to out of memory", tileID), getCallerLine(false));
                } else {
                    Log.e("PDFNet", String.format("Ignore Tile %d due to out of memory", tileID));
                }
                return;
            }
            // While pages can be drawn directly, non-preview tiles for pages from currentPage2 to
            // lastVisiblePage are dropped; low-resolution previews always pass this check.
            if (canDrawPages()) {
                if (progressiveIndex != TILE_TYPE_LOW_RES_PREVIEW) {
                    if (pgNum >= currentPage2 && pgNum <= lastVisiblePage) {
                        return;
                    }
                }
            }
            // An empty or null pixel buffer yields no bitmap; a render is requested so the tile is
            // produced again.
            if (data == null || data.length == 0) {
                if (debugLogging) {
                    logWrapper(4, String.format("Null buffer, will invoke purge memory", tileID), getCallerLine(false));
                } else {
                    Log.e("PDFNet", "not enough memory to allocate the bitmap");
                }
                mLayoutHandler.requestRender();
                return;
            }

            // A pooled bitmap is reused when one of this size is available, and the pixels are
            // copied in with a row stride of width. Otherwise a new ARGB_8888 bitmap is built
            // straight from the data.
            Bitmap bmp = BitmapPool.Holder.INSTANCE.obtain(width, height);
            if (bmp == null) {
                try {
                    bmp = Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError oomError) {
                    if (debugLogging) {
                        logWrapper(4, "Can't create bitmap due to out of memory:" + tileID, getCallerLine(false));
                    } else {
                        Log.e("PDFNet", "Can't create bitmap due to out of memory:" + tileID);
                    }
                    mLayoutHandler.requestRender();
                    return;
                }
            } else {
                bmp.setPixels(data, 0, width, 0, 0, width, height);
            }

            Rect pageCropOnClient = null;
            Rect cropRect = null;
            if (progressiveIndex == TILE_TYPE_LOW_RES_PREVIEW) {
                // The flag makes sure docUnlockRead runs only if docLockRead succeeded. If reading
                // the page fails, the rectangles stay as empty Rects and the thumbnail is still
                // stored.
                boolean locked = false;
                try {
                    pageCropOnClient = new Rect();
                    cropRect = new Rect();
                    docLockRead();
                    locked = true;
                    Page pg = getDoc().getPage(pgNum);
                    pageCropOnClient = pg.f();
                    cropRect = pg.getBox(getPageBox());
                } catch (Exception ignored) {
                } finally {
                    if (locked) {
                        docUnlockRead();
                    }
                }
            }

            // Everything from here to the finally block below runs with renderLock held.
            renderLock.lock();

            if (PDFViewCtrl.debugEnabled) {
                Log.i("TILES", String.format("Got tile: page %d - id %d - sequence %d", pgNum, tileID, sequenceNo));
            }

            // The first tile that arrives initialises the sequence counter.
            TileManager tm = tileManager;
            if (!tm.sequenceInitialized) {
                tm.sequenceInitialized = true;
                // Storing one less than the first number makes that tile the next expected one; a
                // first tile with sequence 7 sets nextSequenceNo to 6.
                tm.nextSequenceNo = sequenceNo - 1;
            }

            try {
                if (progressiveIndex != TILE_TYPE_LOW_RES_PREVIEW) {
                    if (tileManager.renderBuckets.get(renderId) == null) {
                        // Recreate the render bucket if it was cleared before this tile arrived.
                        tileManager.createRenderBucket(renderId);
                    }
                    // Page tiles are added on layer 0; annotation tiles use layer 1.
                    tileManager.addPageTile(tileID, pgNum, clip_x, clip_y, tileX, tileY, width, height, bmp, null, sequenceNo, 0, false, -1);
                } else {
                    thumbManager.setThumbnail(pgNum, bmp, pageCropOnClient, cropRect);
                    if (PDFViewCtrl.debugEnabled) {
                        Log.d(TAG, "received thumbnails for page: " + pgNum);
                    }
                }
            } catch (Exception ex) {
                if (PDFViewCtrl.debugEnabled) {
                    ex.printStackTrace();
                }
            } catch (OutOfMemoryError oomErr) {
                if (debugLogging) {
                    logWrapper(4, "Will invoke purge memory when batch of tiles is done", getCallerLine(false));
                } else {
                    Log.e("PDFNet", "Will invoke purge memory when batch of tiles is done");
                }
                mLayoutHandler.requestRender();
            } finally {
                renderLock.unlock();
            }

            if (progressiveIndex == TILE_TYPE_LOW_RES_PREVIEW) {
                postInvalidate();
            } else {
                // Only page_index 0 updates the cached page rectangle and raises the
                // render-complete event.
                if (page_index == 0) {
                    // renderLock2 guards pageRects and mPageIndices, separately from the tile
                    // lock.
                    renderLock2.lock();
                    try {
                        isLayoutPending = true;
                        android.graphics.Rect old = pageRects.get(pgNum);
                        if (old != null) {
                            DocRenderer renderer = mDocRenderer;
                            if (renderer != null && !renderer.finished) {
                                // Tiles are still being rendered: keep the page number to check it later.
                                mPageIndices.add(pgNum);
                            } else {
                                // Otherwise release the page rectangle now.
                                RectPool.INSTANCE.recycle(old);
                                pageRects.remove(pgNum);
                                // Once no page rectangles are left, any deferred page numbers are
                                // stale and are dropped.
                                if (pageRects.size() == 0) {
                                    mPageIndices.clear();
                                }
                            }
                        }
                    } finally {
                        renderLock2.unlock();
                    }
                    if (progressiveIndex == TILE_TYPE_FINAL_RENDER) {
                        // Message 1 is sent only for final-render tiles; progressive and offscreen
                        // tiles just invalidate.
                        eventHandler.sendEmptyMessage(1);
                    }
                    postInvalidate();
                }
            }
            // Diagnostics only. Bytes are divided by 0x100000, so 52428800 bytes logs as 50MB.
            if (debugLogging || debugEnabled) {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
                if (null != activityManager) {
                    activityManager.getMemoryInfo(mi);
                    if (debugLogging) {
                        logWrapper(1, "available memory size: " + (mi.availMem / 0x100000L) + "MB" + ", native heap allocated size: " + (Debug.getNativeHeapAllocatedSize() / 0x100000L) + "MB", getCallerLine(false));
                    }
                }

                if (debugEnabled) {
                    Log.v("MemorySize", "available memory size: " + (mi.availMem / 0x100000L) + "MB");
                    Log.v("MemorySize", "native heap allocated size: " + (Debug.getNativeHeapAllocatedSize() / 0x100000L) + "MB");
                }
            }

        }


        /**
         * Receives annotation bitmaps, vector data and control operations. Codes of 128 and above
         * are control operations and return before the animating and empty-buffer checks, so they
         * are applied even while animating.
         */
        @SuppressLint({"DefaultLocale"})
        private void AnnotBitmapProc(PDFViewCtrl view, int operation, int[] data, int width, int height, int div,
                                     int pgNum, int annotNum, long annot_key, long dstx, long dsty, int srcx, int srcy,
                                     int tile_id, int seq_number) {

            if (debugEnabled) {
                Log.d("annotlayer", "operation: " + operation);
                Log.d("annotlayer", String.format("w: %d, h: %d, pg: %d", width, height, pgNum));
                Log.d("annotlayer", String.format("annot_index %d, key %d, x: %d, y: %d, xOff: %d, yOff: %d", annotNum, annot_key, dstx, dsty, srcx, srcy));
            }

            if (operation == ANNOT_OPERATION_RESIZE_ANNOT_BITMAP) {
                // A resize from an earlier sequence has already been cancelled and is ignored.
                if (!tileManager.isCurrentSequence(seq_number)) {
                    // already canceled
                    return;
                }
                renderLock.lock();
                try {
                    tileManager.resizeTile(annot_key, pgNum, srcx, srcy, (int) dstx, (int) dsty, width, height);
                } catch (Exception ex) {
                    if (PDFViewCtrl.debugEnabled) {
                        ex.printStackTrace();
                    }
                } finally {
                    renderLock.unlock();
                }
                return;
            } else if (operation == ANNOT_OPERATION_REINDEX_ANNOT_BITMAP) {
                // Reindex requests from a superseded sequence are ignored in the same way.
                if (!tileManager.isCurrentSequence(seq_number)) {
                    // already canceled
                    return;
                }

                renderLock.lock();
                try {
                    TileManager tm = tileManager;
                    // A negative page or key means there is nothing to reindex.
                    if (pgNum >= 0 && annot_key >= 0L) {
                        TileEntry entry = tm.findTile(pgNum, annot_key, 1);
                        if (entry != null) {
                            // The width argument carries the new index for this operation.
                            entry.index = width;
                            // The entry is stored again under itself so the page's annotation map
                            // holds it with the new index.
                            tm.getPageTiles(pgNum, 1).tiles.put(entry, entry);
                        }
                    }
                } catch (Exception ex) {
                    if (PDFViewCtrl.debugEnabled) {
                        ex.printStackTrace();
                    }
                } finally {
                    renderLock.unlock();
                }
                return;
            } else if (operation == ANNOT_OPERATION_REMOVE_ANNOT_BITMAP) {
                // Removes a single annotation tile; -1 is passed for the tile id.
                removeTileProc(-1, annot_key, pgNum, seq_number, 1);
                return;
            } else if (operation == ANNOT_OPERATION_CLEAR_ALL_ANNOT_BITMAPS) {
                // Clear-all passes -1 for the key and the page as well as for the tile id.
                removeTileProc(-1, -1L, -1, seq_number, 1);
                return;
            } else if (operation == ANNOT_OPERATION_ANNOT_RENDERS_COMPLETE) {
                // Message 0 marks the end of an annotation batch, as message 1 does for page
                // tiles.
                eventHandler.sendEmptyMessage(0);
                postInvalidate();
                return;
            }

            // From here on only drawing operations 1 to 4 remain, and they are dropped while
            // animating.
            if (animating) {
                if (debugLogging) {
                    logWrapper(4, String.format("Ignore annotation %d due to out of memory", annotNum), getCallerLine(false));
                } else {
                    Log.e("PDFNet", String.format("Ignore annotation %d due to out of memory", annotNum));
                }
                return;
            }

            // Unlike page tiles, there is no preview exemption here: visible-range pages are
            // always skipped while pages can be drawn directly.
            if (canDrawPages()) {
                if (pgNum >= currentPage2 && pgNum <= lastVisiblePage) {
                    return;
                }
            }

            if (data == null || data.length == 0) {
                if (debugLogging) {
                    logWrapper(4, String.format("Null buffer, will invoke purge memory", annotNum), getCallerLine(false));
                } else {
                    Log.e("PDFNet", "not enough memory to allocate the bitmap");
                }
                mLayoutHandler.requestRender();
                return;
            }

            Bitmap blitBmp = null;
            AnnotTile annotTile = null;
            // Bitmap operations copy the pixels into a pooled or new bitmap, following the same
            // rules as page tiles.
            if (operation == ANNOT_OPERATION_NORMAL_ANNOT_BITMAP || operation == ANNOT_OPERATION_MULT_BLEND_ANNOT_BITMAP) {
                blitBmp = BitmapPool.Holder.INSTANCE.obtain(width, height);
                if (blitBmp == null) {
                    try {
                        blitBmp = Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError oomError) {
                        if (debugLogging) {
                            logWrapper(4, "Can't create bitmap due to out of memory:" + annotNum, getCallerLine(false));
                        } else {
                            Log.e("PDFNet", "Can't create bitmap due to out of memory:" + annotNum);
                        }
                        mLayoutHandler.requestRender();
                        return;
                    }
                } else {
                    blitBmp.setPixels(data, 0, width, 0, 0, width, height);
                }

                annotTile = new AnnotTile(blitBmp);
                // The bounds span the source offset plus the size; srcx 10 and width 40 give left
                // 10 and right 50.
                annotTile.bounds = new android.graphics.Rect((int) (srcx + 0.5), (int) (srcy + 0.5), (int) (srcx + width + 0.5), (int) (srcy + height + 0.5));
            } else if (operation == ANNOT_OPERATION_NORMAL_ANNOT_VECTOR || operation == ANNOT_OPERATION_MULT_BLEND_ANNOT_VECTOR) {
                // Vector operations keep the raw data, and here srcx and srcy act as extents from
                // the destination. For example, dstx 100 and srcx 30 give left 100 and right 130.
                annotTile = new AnnotTile(data);
                annotTile.setMultiplyBlend(operation == ANNOT_OPERATION_MULT_BLEND_ANNOT_VECTOR);
                annotTile.bounds = new android.graphics.Rect((int) dstx, (int) dsty, (int) (srcx + dstx), (int) (srcy + dsty));
            }

            renderLock.lock();

            if (PDFViewCtrl.debugEnabled) {
                Log.i("annotlayer", String.format("Got tile: page %d - index %d - sequence %d", pgNum, annotNum, seq_number));
            }

            try {
                Log.d("annotlayer", "addTile core w: " + width + " h:" + height);
                // Multiply blending applies to operations 2 and 4 only.
                boolean isMultiplyDraw = (operation == ANNOT_OPERATION_MULT_BLEND_ANNOT_BITMAP || operation == ANNOT_OPERATION_MULT_BLEND_ANNOT_VECTOR);
                tileManager.addAnnotTile(annot_key, pgNum, srcx, srcy, (int) dstx, (int) dsty, width, height, blitBmp, annotTile, seq_number, 1, isMultiplyDraw, annotNum);
            } catch (Exception ex) {
                if (PDFViewCtrl.debugEnabled) {
                    ex.printStackTrace();
                }
            } catch (OutOfMemoryError oomErr) {
                if (debugLogging) {
                    logWrapper(4, "Will invoke purge memory when batch of tiles is done", getCallerLine(false));
                } else {
                    Log.e("PDFNet", "Will invoke purge memory when batch of tiles is done");
                }
                mLayoutHandler.requestRender();
            } finally {
                renderLock.unlock();
            }

            // The listener is notified even if adding the tile failed above.
            ViewEventListener listener = eventListener;
            if (listener != null) {
                listener.onAnnotPainterUpdated(pgNum, annot_key, AnnotTile.boundsOf(annotTile));
            }
        }

    }
}
