package com.soldebex.pdf;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.OverScroller;
import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.DictIterator;
import com.soldebex.sdf.Obj;
import com.soldebex.sdf.ObjSet;

import pdfviewer.core.render.Renderer;
import pdfviewer.core.tiles.DocRenderer;
import pdfviewer.core.tiles.ThumbCache;
import pdfviewer.core.tiles.ThumbInfo;
import pdfviewer.core.tiles.ThumbManager;
import pdfviewer.core.tiles.TileManager;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.Lock;

public class PDFViewCtrl extends ViewGroup {

    public static final String TAG = PDFViewCtrl.class.getName();
    public static boolean debugEnabled = false;
    public static boolean debugLogging = false;
    public Renderer renderer;
    public ExternalAnnotManager annotManager;
    public float currentZoom2;
    public float maxZoom2;
    public Bitmap backBuffer;
    public PointF lastTouchPoint2;
    public boolean isFlinging;
    public final Lock renderLock;
    public SparseArray<android.graphics.Rect> pageRects;
    public boolean isLayoutPending;
    public boolean hasPendingScroll;
    public int mSelectedPage;
    public final ProgressiveRenderHandler renderHandler;
    public final RenderStateHandler renderStateHandler;
    public final FindTextHandler findTextHandler;
    public final DownloadEventHandler downloadHandler;
    public final ErrorReportHandler errorHandler;
    public final ThumbAsyncHandler thumbHandler;
    public final ActionCompletedHandler actionHandler;
    public boolean isDrawing;
    public int progressiveRenderInterval;
    public int canvasWidth2;
    public int canvasHeight2;
    public RenderingListener renderingListener;
    public double currentFitZoom;
    public PageViewMode viewMode;
    public double currentZoom;
    public PDFDoc pdfDoc;
    public TileManager tileManager;
    public ThumbManager thumbManager;
    public OverScroller scroller;
    public OverScroller horizontalScroller;
    public OverScroller zoomScroller;
    public boolean drawingPaused;
    public DocRenderer mDocRenderer;

    /**
     * Run a task on the UI thread
     */
    public interface Task {

        /**
         * Run the task
         */
        void run();
    }

    /**
     * A selection returned from a text search, backed by a native handle.
     */
    public class Selection {
        public long handle;

        public Selection(long selection, Object ctrl) {
            handle = selection;
        }

        /**
         * Retrieve the text of the selection
         *
         * @return the text
         */
        public String getText() {
            // Text and quads are read from native code through the stored handle on every call.
            return PDFViewCtrl.SelectionGetAsUnicode(handle);
        }

        /**
         * Retrieve the quads of the selection
         *
         * @return the quads as an array of doubles
         */
        public double[] getQuads() {
            return PDFViewCtrl.SelectionGetQuads(handle);
        }
    }

    /**
     * A convenience wrapper around an HTTP options dictionary.
     */
    public static class HttpRequestOptions {
        public ObjSet mObjSet;
        public Obj mHttp;

        /**
         * If creating the dictionary fails, the error is printed and both fields stay null.
         */
        public HttpRequestOptions() {
            try {
                mObjSet = new ObjSet();
                mHttp = mObjSet.createDict();
            } catch (PDFNetException e) {
                System.err.println("Error Occurred when creating HTTPRequestOptions.");
            }
        }
    }

    public interface DrawListener {
        void refresh();
    }

    public interface RenderingListener {}

    /**
     * CanvasSize listener is the interface used to notify
     * the developers that the canvas size has
     * been updated in the PDFViewCtrl.
     */
    public interface CanvasSizeListener {

        /**
         * Called when canvas size changes.
         */
        void onCanvasSizeChanged();
    }

    public enum PageLayout {
        BEGIN(-1),
        ONGOING(0),
        END(1),
        SILENT(0);

        PageLayout(int pageLayout) {}
    }

    /**
     * Describes the zoom mode of the document view.
     */
    public enum ZoomMode {
        FIT_PAGE(0),
        FIT_WIDTH(1),
        FIT_HEIGHT(2),
        ZOOM(3),
        NOT_DEFINED(-1);

        public static SparseArray<ZoomMode> byValue;
        public final int value;

        static {
            byValue = new SparseArray<>(5);
            ZoomMode[] modes = values();
            // The count is fixed at five, matching the five constants. Adding a constant requires
            // raising it, or fromValue returns null for that constant.
            for (int i = 0; i < 5; i++) {
                ZoomMode t = modes[i];
                byValue.put(t.value, t);
            }
        }

        ZoomMode(int mode) {
            value = mode;
        }

        /**
         * Returns null for an integer that maps to no mode.
         */
        public static ZoomMode fromValue(int value) {
            return byValue.get(value);
        }
    }

    /**
     * Callbacks invoked from native code; results are posted to handlers on the main thread.
     */
    public class RenderCallback {

        private void DoActionCompletedCallback(final PDFViewCtrl ctrl, final long handle) {
            Thread.yield();
            final Action action = new Action(handle, null);
            final Vector<Object> v = new Vector<>();
            final Message message = new Message();
            // The payload is a vector holding a single Action built from the native handle.
            message.setTarget(actionHandler);
            v.add(action);
            message.obj = v;
            message.sendToTarget();
        }

        private void ErrorReportProcCallback(final String message) {
            Thread.yield();
            final Message error = new Message();
            error.setTarget(errorHandler);
            final Vector<Object> v = new Vector<>();
            v.add(message);
            error.obj = v;
            error.sendToTarget();
        }

        private void FindTextProcCallback(final boolean matched, final long selectionHandle) {
            Thread.yield();
            final Message ipc = new Message();
            ipc.setTarget(findTextHandler);
            final Vector<Object> v = new Vector<>();
            v.add(matched);
            // A Selection is wrapped even when nothing matched. The payload is always the match
            // flag followed by the selection.
            final Selection s = new Selection(selectionHandle, PDFViewCtrl.this);
            v.add(s);
            ipc.obj = v;
            ipc.sendToTarget();
        }

        /**
         * Returns the heap still free for tiles: the maximum heap minus what is currently
         * allocated.
         */
        private long GetAvailableTileBytes() {
            long maxHeapSize = Runtime.getRuntime().maxMemory();
            if (debugLogging) {
                logWrapper(1, "getAllowedMaxHeapSize: " + maxHeapSize,
                        getCallerLine(true));
            }
            long allocatedSize = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
            if (debugLogging) {
                logWrapper(1, "getAllocatedHeapSize: " + allocatedSize,
                        getCallerLine(true));
            }
            // Headroom under 10 MiB is reported as zero. For example, max 256 MiB with 250 MiB
            // allocated gives 6 MiB, so 0 is returned; with 200 MiB allocated, 56 MiB is returned.
            long Margin = 1024 * 1024 * 10;
            long size = maxHeapSize - allocatedSize;
            if (size < Margin) {
                size = 0;
            }
            if (debugLogging) {
                logWrapper(1, "getAvailableHeapSize: " + size, getCallerLine(true));
            }
            return size;
        }

        private void PartDownloadedProcCallback(int page_num, long request, int bytes_downloaded, int bytes_total, String fail_msg, PDFViewCtrl doccontrol) {
            Thread.yield();
            Message msg = new Message();
            msg.setTarget(downloadHandler);
            Vector<Object> v = new Vector<>();
            v.add(page_num);
            v.add(request);
            v.add(bytes_downloaded);
            v.add(bytes_total);
            v.add(fail_msg);
            // Payload order is page, request, bytes downloaded, bytes total, failure message, then
            // the page selected at the time of the callback.
            v.add(mSelectedPage);
            msg.obj = v;
            msg.sendToTarget();
        }

        private void RenderBegin(final PDFViewCtrl viewCtrl, final boolean hasRenderedContent) {
            // Removing first keeps at most one pending progressive tick, which is then delayed by
            // progressiveRenderInterval.
            renderHandler.removeMessages(0);
            renderHandler.sendEmptyMessageDelayed(0, progressiveRenderInterval);
            if (hasRenderedContent && renderingListener != null) {
                // Render state message 0 marks a begin and 1 an end. These are sent only when
                // content was rendered and a listener is set.
                renderStateHandler.sendEmptyMessage(0);
            }
        }

        private void RenderEnd(final boolean hasRenderedContent) {
            // Ending a render cancels any pending progressive tick.
            renderHandler.removeMessages(0);
            if (hasRenderedContent && renderingListener != null) {
                renderStateHandler.sendEmptyMessage(1);
            }
        }

        private void ThumbAsyncHandlerProc(final int pageNum, final boolean success,
                                           final int[] buf, final int bufWd,
                                           final int bufHt) {
            Thread.yield();
            final Message message = new Message();
            message.setTarget(thumbHandler);

            // A failed thumbnail sends no message at all.
            if (success) {
                final Vector<Object> v = new Vector<>();
                v.add(pageNum);
                v.add(buf);
                v.add(bufWd);
                v.add(bufHt);
                message.obj = v;
                message.sendToTarget();
            }
        }

        /**
         * Removes a thumbnail or tiles, depending on which of page number, document and id are set.
         *
         * @param pageNumber page number, negative for all pages
         * @param doc        document id, negative for all documents
         * @param cookie     tile or thumbnail id
         * @param sequence   current sequence id
         * @param tileType   kind of tiles to remove
         */
        private void removeTileProc(final int pageNumber,
                                    final long doc,
                                    final int cookie,
                                    final int sequence,
                                    final int tileType) {
            // The lock is taken before the try, so the stale-sequence return below must unlock by
            // hand; returns inside the try are released by the finally.
            renderLock.lock();

            // Type 0 records a clear request and its sequence before any removal. Type 1 requests
            // from a sequence other than the current one are dropped without touching any tile.
            if (tileType == 0) {
                tileManager.clearRequested = true;
                tileManager.clearSequence = sequence;
            } else if (tileType == 1 && !tileManager.isCurrentSequence(sequence)) {
                renderLock.unlock();
                return;
            }

            try {
                // A positive cookie with no document id names a thumbnail. This is checked before
                // isCleared, so thumbnails are released even when tiles of this type are already
                // cleared.
                if (cookie > 0 && doc <= 0) {
                    // clear thumb from thumb manager
                    ThumbInfo thumb = thumbManager.thumbs.get(cookie);
                    if (thumb != null) {
                        // The bitmap goes back to the shared cache pool before the map entry is
                        // removed, so the pool can reuse it.
                        ThumbCache.instance.cache.release(thumb.bitmap);
                    }
                    thumbManager.thumbs.remove(cookie);

                    if (debugEnabled) {
                        Log.i("TILES", String.format("Removing thumb - id %d, thumb count %d, doc %s",
                                cookie, thumbManager.thumbs.size(), pdfDoc.getFileName()));
                    }
                    return;
                }

                if (tileManager.isCleared(tileType)) {
                    return;
                }

                // Branch order matters: negative page and doc clears everything. A page number of
                // 0 with a negative doc matches no branch and removes nothing.
                if (pageNumber < 0 && doc < 0) {
                    if (debugEnabled) {
                        Log.i("TILES", String.format("Removing all tiles - sequence %d, doc %s",
                                sequence, pdfDoc.getFileName()));
                    }

                    tileManager.clearAll(tileType);
                    if (tileType == 1) {
                        // Only type 1 remembers which sequence cleared everything.
                        tileManager.clearedSequence = sequence;
                    }
                } else if (pageNumber < 0 && doc >= 0 && cookie > 0) {
                    if (tileType == 1) {
                        tileManager.removeTiles(cookie, doc, sequence, tileType);
                    }
                } else if (pageNumber > 0 && doc < 0) {
                    // Given the page number, remove all the tiles for that page
                    double[] rect = getPageRectsForCtrl(PDFViewCtrl.this, pageNumber);
                    // The rect array is read in groups of five doubles, with the page number at
                    // the start of each group. For example, length 10 means two pages.
                    for (int i = 0, len = rect.length; i < len; i += 5) {
                        int page_num = (int) rect[i];
                        if (debugEnabled) {
                            Log.i("TILES", String.format("Removing page %d - sequence %d, doc %s",
                                    page_num, sequence, pdfDoc.getFileName()));
                        }
                        tileManager.removePage((int) rect[i], tileType);
                    }
                } else if (pageNumber >= 0 && doc >= 0) {
                    tileManager.removeTiles(cookie, doc, sequence, tileType);
                    if (debugEnabled) {
                        TileManager manager = tileManager;
                        int size = manager.pageTiles.size();
                        int tileCount = 0;
                        for (int i = 0; i < size; i++) {
                            int key = manager.pageTiles.keyAt(i);
                            tileCount += manager.pageTiles.get(key).tiles.size();
                        }
                        Log.i("TILES",
                                String.format("Removing page %d - id %d, sequence %d, tile count %d, doc %s",
                                        cookie, doc, sequence, tileCount, pdfDoc.getFileName()));
                    }
                }
            } catch (Exception e) {
                Log.e("TILES", "Error in remove tile proc!!!! " + e.toString());
            } finally {
                renderLock.unlock();
            }
        }

        private void CreateTileProc(final PDFViewCtrl viewCtrl, final int[] buf,
                                    final int tileWidth, final int tileHeight, final int pageNum,
                                    final int posTileX, final int posTileY,
                                    final long cacheId, final boolean visited,
                                    final boolean useProgressive, final int sequence,
                                    final boolean isProgressivePass, final int pageLeft,
                                    final int pageTop, final int pageWidth, final int pageHeight,
                                    final int task, final int resourceCount) {
        }

        private void OnRequestRenderInWorkerThreadCallback() {
        }

        private void RemoveTileProc(final int pageNumber,
                                    final long doc,
                                    final int cookie,
                                    final int sequence) {
            // Native requests through this entry always use type 0, so each call also records a
            // clear request.
            removeTileProc(pageNumber, doc, cookie, sequence, 0);
        }

        /**
         * Rethrows any throwable without declaring it.
         */
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Performs the HTTP requests that native code asks for when downloading parts of a document.
     */
    public static class PrivateDownloader {

        /**
         * Zero handles for the request or the response make this a no-op.
         */
        public static void partDownloadRequested(long request, long responseData) {
            if (request != 0 && responseData != 0) {
                Boolean hasBody = false;
                String failMessage = "";
                HttpURLConnection urlConnection = null;

                Obj requestObj = Obj.create(request, null);
                Obj responseObj = Obj.create(responseData, null);

                try {
                    Obj urlObj = Obj.create(Obj.FindObj(requestObj.handle, "url"), requestObj.ref);
                    if (null == urlObj) {
                        // With no url, nothing is written to the response: no status and no
                        // message.
                        return;
                    }
                    String urlStr = urlObj.getAsText();
                    Obj methodObj = Obj.create(Obj.FindObj(requestObj.handle, "method"), requestObj.ref);
                    String methodStr = methodObj.getAsText();

                    URL url = new URL(urlStr);
                    urlConnection = (HttpURLConnection) url.openConnection();

                    // The method name is matched without regard to case. Only GET and POST expect
                    // a response body, and only POST opens an output stream.
                    if (methodStr.equalsIgnoreCase("head")) {
                        urlConnection.setRequestMethod("HEAD");
                    } else if (methodStr.equalsIgnoreCase("get")) {
                        urlConnection.setRequestMethod("GET");
                        hasBody = true;
                    } else if (methodStr.equalsIgnoreCase("post")) {
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setDoOutput(true);
                        hasBody = true;
                    } else {
                        // An unsupported method sets only a message. The finally block sees an
                        // empty failMessage, so no status is written for this case.
                        Obj.PutString(responseObj.handle, "message", "Unsupported HTTP Method called");
                        return;
                    }

                    Obj headersObj = Obj.create(Obj.FindObj(requestObj.handle, "headers"), requestObj.ref);
                    if (null != headersObj) {
                        DictIterator itr = headersObj.getDictIterator();
                        while (itr.hasNext()) {
                            String headerKey = itr.key().getName();
                            String headerValue = itr.value().getAsText();
                            urlConnection.setRequestProperty(headerKey, headerValue);
                            // The iterator is advanced through its native handle; hasNext becomes
                            // false once this step passes the last entry.
                            DictIterator.Next(itr.handle);
                        }
                    }

                    Obj bodyObj = Obj.create(Obj.FindObj(requestObj.handle, "body"), requestObj.ref);
                    if (null != bodyObj) {
                        byte[] bodyBytes = Obj.GetBuffer(bodyObj.handle);
                        {
                            int contentLength = bodyBytes.length;
                            // The fixed length must be set before getOutputStream is called. The
                            // body is then streamed with exactly that many bytes.
                            urlConnection.setFixedLengthStreamingMode(contentLength);
                        }
                        OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                        out.write(bodyBytes);
                        out.flush();
                    }

                    // now read the response
                    int status = urlConnection.getResponseCode();
                    Obj.PutNumber(responseObj.handle, "status", status);

                    Obj headersOut = Obj.create(Obj.PutDict(responseObj.handle, "headers"), responseObj.ref);
                    Map<String, List<String>> headers = urlConnection.getHeaderFields();
                    for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                        String name = entry.getKey();
                        // getHeaderField returns only the last value of a repeated header, so
                        // multi-valued headers are reduced to one string.
                        String value = urlConnection.getHeaderField(name);
                        headersOut.putString(name, value);
                    }

                    // Bodies are read only for GET and POST, and only for 200 or 206. HEAD and
                    // other statuses keep only the status and headers.
                    if (hasBody && (status == 200 || status == 206)) {
                        int bodyLength = urlConnection.getContentLength();
                        byte[] body;
                        // A known length is read exactly with readFully. An unknown length (-1) or
                        // 0 falls back to reading the stream to the end.
                        if (bodyLength > 0) {
                            body = new byte[bodyLength];
                            new DataInputStream(urlConnection.getInputStream()).readFully(body);
                        } else {
                            body = readAllBytes(urlConnection.getInputStream());
                        }
                        if (body != null) {
                            Obj.PutString(responseObj.handle, "response_body", body);
                            double responseLength = body.length;
                            Obj.PutNumber(responseObj.handle, "response_length", responseLength);
                        }
                    }
                } catch (IOException e) {
                    if (urlConnection != null) {
                        // For I/O failures the message comes from the server's error stream.
                        failMessage = readStreamToString(urlConnection.getErrorStream());
                        Log.e("PDFNet", failMessage);
                    }
                } catch (Exception e) {
                    failMessage = e.getMessage();
                    if (null != failMessage) {
                        Log.e("PDFNet", failMessage);
                    }
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }

                    try {
                        if (null != failMessage && failMessage.length() > 0) {
                            // Any non-empty failure message overrides the real status with 400. A
                            // failure whose message is null or empty leaves whatever status was
                            // already written.
                            Obj.PutNumber(responseObj.handle, "status", 400.0);
                            Obj.PutString(responseObj.handle, "message", failMessage);
                        }
                    } catch (Exception e) {
                        String Error_Message = e.getMessage();
                        if (null != Error_Message) {
                            Log.e("PDFNet", e.getMessage() + "\n" + Error_Message);
                        }
                    }
                }
            }
        }

        /**
         * Rethrows any throwable without declaring it.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
