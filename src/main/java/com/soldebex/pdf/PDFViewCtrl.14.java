package com.soldebex.pdf;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.OverScroller;
import android.widget.TextView;
import android.widget.Toast;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.controls.FindTextOverlay;
import com.soldebex.sdf.Obj;
import com.soldebex.sdf.ObjSet;
import viewer.support.render.RenderHelper;
import viewer.support.render.TileRenderer;
import viewer.support.render.forms.FormFillManager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;

@SuppressWarnings("unused")
public class PDFViewCtrl extends ViewGroup {

    @SuppressWarnings("UnusedDeclaration")
    public static final String TAG = PDFViewCtrl.class.getName();

    public CopyOnWriteArrayList<DrawListener> drawListeners;
    public ArrayList<RenderListener> mAreaListeners;
    public ActionListener actionListener;
    public ViewerEventListener eventListener;
    public float zoomScale;
    public int pageSpacing;
    public MotionEvent lastDownEvent;
    public float touchStartX;
    public float touchStartY;
    public float lastTouchX;
    public float lastTouchY;
    public ExternalAnnotManager externalAnnotManager;
    public int viewportWidth;
    public int viewportHeight;
    public float pinchStartDistance;
    public Thread findThread;
    public float pinchFocusX;
    public float pinchFocusY;
    public float pinchScale;
    public int layoutFlags;
    public boolean scrolling;
    public boolean zooming;
    public boolean initialized;
    public CopyOnWriteArrayList<DocumentEventListener> downloadListeners;
    public boolean docOpening;
    public final Lock renderLock;
    public int scrollOffsetX;
    public int scrollOffsetY;
    public int canvasWidth;
    public int canvasHeight;
    public boolean rightToLeft;
    public boolean pageBorderVisible;
    /**
     * DownloadEventHandler compares this with the sequence number carried by each download event.
     */
    public int mSelectedPage;
    public final RenderingFinishedHandler eventHandler;
    public final FindTextHandler findTextHandler2;
    public boolean isLoading;
    public boolean fling;
    public boolean isAnimating;
    public int touchSlop;
    public FindTextListener findTextOverlay;
    public int canvasBufferCount;
    public boolean findCanceled;
    public boolean findInvalidInput;
    public CopyOnWriteArrayList<PageChangeListener> pageChangeListeners;
    public int lastRenderedPage;
    public int currentPageSnapshot;
    public PageLayout scrollState;
    public CopyOnWriteArrayList<DocumentDownloadListener> downloadEventListeners;
    public FormFillListener formFillListener;
    public boolean hasLayoutChanged;
    public StringListener mTouchListener;
    public double minZoom;
    public double maxZoom;
    public ZoomMode zoomMode;
    public double defaultZoom;
    public double currentZoom;
    public LayoutMode presentationMode;
    public TileRenderer.Tile[] tiles;
    public int backgroundColor;
    public Paint pagePaint;
    public Paint borderPaint;
    public Paint shadowPaint;
    public Paint backgroundPaint;
    public Paint highlightPaint;
    public Paint selectionPaint;
    public Paint textPaint;
    public Paint bitmapPaint;
    public Paint linePaint;
    public Paint debugPaint;
    public PDFDoc pdfDoc;
    public TileRenderer tileRenderer;
    public OverScroller scroller;
    public OverScroller flingScroller;
    public OverScroller zoomScroller;
    public Matrix drawMatrix;
    public Matrix inverseMatrix;
    public android.graphics.Rect clipRect;
    public RectF visibleRect;
    public boolean animating;
    public PageLayoutInfo pageLayout;
    public RenderHelper renderHelper;
    public int downloadedPages;
    /**
     * Set to the page count when a document opens, and used as the upper bound for
     * downloadedPages.
     */
    public int mTileSize;
    public boolean pendingScroll;
    public DownloadManager docState;
    /**
     * Zero means there is no native control. DeferredHandler skips its work in that case.
     */
    public long nativeCtrl;

    /**
     * Holds only a weak reference, so a queued message does not keep the view alive. After the
     * view is collected, messages are dropped. The other handlers below follow the same rule.
     */
    public static final class UpdateHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public UpdateHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }

            ctrl.requestRenderSafe();
        }
    }

    public static final class DeferredLayoutHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public DeferredLayoutHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            // Passes whatever lastDownEvent holds when the message is delivered, not when it was
            // posted.
            ctrl.onLongPressEvent(ctrl.lastDownEvent);
            ctrl.animating = true;
        }
    }

    // Interface for rendering messages.
    public interface Task {
        void run();
    }

    /**
     * Compared by identity only; the int argument is not stored. ONGOING and SILENT are distinct
     * states even though both are given 0.
     */
    public enum PageLayout {
        BEGIN(-1),
        ONGOING(0),
        END(1),
        SILENT(0);

        PageLayout(int ordinal) {
        }
    }

    /**
     * Found text.
     */
    public class Selection {
        public long handle;

        public Selection(long handle, Object additional) {
            this.handle = handle;
        }

        /**
         * Returns the text of this selection.
         *
         * @return Returns the text of this selection.
         **/
        public String getText() {
            return SelectionGetAsUnicode(handle);
        }

        /**
         * Returns a convex quadrilateral for each line of highlighted text of this selection.
         *
         * @return Returns a convex quadrilateral for each line of highlighted text of this selection.
         **/
        public double[] getQuads() {
            return SelectionGetQuads(handle);
        }
    }

    /**
     * Download Event Handler
     */
    public static final class DownloadEventHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public DownloadEventHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            if (!(msg.obj instanceof Vector)) {
                return;
            }
            Vector data = (Vector) (msg.obj);
            int eventTypeInt = (Integer) data.elementAt(0);
            // Values with no matching RequestType give null. A null type fails every branch below,
            // is never forwarded to listeners, and can still schedule a render.
            RequestType eventType = RequestType.byValue.get(eventTypeInt);
            Long handle = (Long) data.elementAt(1);
            Integer pageIdx = (Integer) data.elementAt(2);
            Integer totalPages = (Integer) data.elementAt(3);
            String converturl = (String) (data.elementAt(4));
            int sequence = (Integer) data.elementAt(5);

            // Events whose sequence number differs from mSelectedPage belong to an earlier
            // request. They are dropped here, before any state or listener is touched.
            if (sequence != ctrl.mSelectedPage) {
                Log.i("UNIVERSAL", "Got Event for conversion but sequence number doesn't match");
                return;
            }

            // FAILED skips the document identity check, so a failure is still reported after the
            // handle stopped matching. Any exception from the native check counts as a mismatch
            // and drops the event.
            if (eventType != RequestType.FAILED) {
                boolean isCorrect = false;
                try {
                    isCorrect = DownloaderIsCorrectDoc(ctrl.nativeCtrl, handle);
                } catch(Exception e) {
                    isCorrect = false;
                }

                if (!isCorrect) {
                    return;
                }
            }

            if (eventType == RequestType.PAGE) {
                ctrl.docState.queue.add(new DownloadManager.PageRequest(handle, pageIdx, totalPages));
                // Pages are only applied right away when no layout is pending and nothing is
                // loading. Otherwise they stay in the queue.
                if (!ctrl.pageLayout.isPending && !ctrl.isLoading) {
                    ctrl.docState.processQueue();
                }
                // The count only advances outside conversion mode and is capped at mTileSize. With
                // mTileSize 10, an eleventh PAGE event leaves downloadedPages at 10. While
                // mTileSize is still 0, the count stays 0.
                if (ctrl.docState.conversion == null) {
                    ctrl.downloadedPages++;
                    if (ctrl.downloadedPages > ctrl.mTileSize) {
                        ctrl.downloadedPages = ctrl.mTileSize;
                    }
                }
            } else if (eventType == RequestType.THUMB) {
                try {
                    DownloaderUpdateThumb(ctrl.nativeCtrl, handle, pageIdx, totalPages);
                } catch (Exception e) {
                }
            } else if (eventType == RequestType.OUTLINE) {
                try {
                    DownloaderUpdateOutline(ctrl.nativeCtrl, handle);
                } catch (Exception e) {
                }
            } else if (eventType == RequestType.FINISHED) {
                // The handle is stored even when finishing is deferred because a layout is pending
                // or a load is running.
                ctrl.docState.downloadId = handle;
                if (!ctrl.pageLayout.isPending && !ctrl.isLoading) {
                    ctrl.docState.finishDownload();
                }
            } else if (eventType == RequestType.FAILED) {
                // In conversion mode a failure reaches DocumentEventListeners here. Outside it,
                // the failure goes through the generic forwarding below instead.
                if (ctrl.docState.conversion != null) {
                    ctrl.docState.hideProgress();
                    if (ctrl.downloadListeners != null) {
                        for (DocumentEventListener client : ctrl.downloadListeners) {
                            client.onDownloadStatus(DownloadEvent.FAILED, 0);
                        }
                    }
                }
            } else if (eventType == RequestType.OPENED) {
                // The native side is told first. Then the existing document is reused, or the
                // handle is wrapped. setDocHelper must leave pdfDoc set; otherwise the exception
                // below is thrown. mTileSize is only updated when this succeeds.
                try {
                    DownloaderOpened(ctrl.nativeCtrl, handle);
                } catch (Exception e) {
                }
                try {
                    PDFDoc doc = ctrl.pdfDoc != null ? ctrl.pdfDoc : new PDFDoc(handle);
                    ctrl.setDocHelper(doc, true);

                    if (ctrl.pdfDoc == null) {
                        throw new PDFNetException("Unknown", 0L, "com.soldebex.pdf.PDFViewCtrl", "openURL()", "openURL(): unknow error, missing password?");
                    }

                    ctrl.mTileSize = ctrl.getPageCount();
                } catch (PDFNetException e) {
                    e.printStackTrace();
                }
            }

            // Only these two events end the opening phase. OPENED does not.
            if ((eventType == RequestType.FINISHED) || (eventType == RequestType.FAILED)) {
                ctrl.docOpening = false;
            }

            // Listener forwarding and render scheduling happen only outside conversion mode.
            // OPENED is never forwarded.
            if (ctrl.docState.conversion == null) {
                if (	(eventType == RequestType.PAGE) ||
                        (eventType == RequestType.FINISHED) ||
                        (eventType == RequestType.NAMED_DESTS) ||
                        (eventType == RequestType.THUMB) ||
                        (eventType == RequestType.OUTLINE) ||
                        (eventType == RequestType.FAILED)) {

                    if (ctrl.downloadEventListeners != null) {
                        for (DocumentDownloadListener client : ctrl.downloadEventListeners) {
                            client.onDownloadEvent(eventType, pageIdx, ctrl.downloadedPages, ctrl.mTileSize, converturl);
                        }
                    }

                    if (ctrl.eventListener != null) {
                        ctrl.eventListener.onDocumentDownloadEvent(eventType, pageIdx, ctrl.downloadedPages, ctrl.mTileSize, converturl);
                    }
                }

                // Coalesces renders so that at most one message 0 is pending, sent 200 ms later. A
                // burst of page events causes one render. Message 0 does not trigger
                // onRenderingFinished.
                if (!ctrl.eventHandler.hasMessages(0)) {
                    ctrl.eventHandler.sendEmptyMessageDelayed(0, 200);
                }
            }
        }
    }

    /**
     * String Message Handler
     */
    public static final class StringMessageHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public StringMessageHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            if (ctrl.mTouchListener != null) {
                // Expects a Vector with the result String at index 0.
                if (msg.obj instanceof Vector<?>) {
                    Vector<?> data = (Vector<?>) (msg.obj);
                    String result = (String) data.elementAt(0);
                    ctrl.mTouchListener.onStringResult(result);
                }
            }
        }
    }

    /**
     * Page Render Handler
     */
    public static final class PageRenderHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public PageRenderHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            if (ctrl.mAreaListeners != null) {
                // Expects a Vector of [Integer page, int[] rects, Integer count, Integer version].
                // The values are passed to listeners unchanged.
                if (msg.obj instanceof Vector<?>) {
                    Vector<?> data = (Vector<?>) (msg.obj);
                    int page = (Integer) data.elementAt(0);
                    int[] rectArr = (int[]) (data.elementAt(1));
                    int noOfRects = (Integer) data.elementAt(2);
                    int version = (Integer) data.elementAt(3);

                    for (RenderListener client : ctrl.mAreaListeners) {
                        client.onAreaChanged(page, rectArr, noOfRects, version);
                    }
                }
            }
        }
    }

    /**
     * Action Completed Handler
     */
    public static final class ActionCompletedHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public ActionCompletedHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            if (ctrl.actionListener != null) {
                // Expects a Vector with the Action at index 0.
                if (msg.obj instanceof Vector<?>) {
                    Vector<?> data = (Vector<?>) (msg.obj);
                    Action action = (Action) data.elementAt(0);

                    ctrl.actionListener.onActionCompleted(action);
                }
            }
        }
    }

    /**
     * Quick Find Handler
     */
    public static final class FindTextHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public FindTextHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            if (ctrl.findTextOverlay != null) {
                // Progress is treated as a fraction, so 0.42 becomes 42. A negative value skips
                // the overlay step.
                int pct = (int) ((float) GetFindTextProgress(ctrl.nativeCtrl) * 100.0F);
                if (pct >= 0) {
                    Objects.requireNonNull((FindTextOverlay) ctrl.findTextOverlay);
                }
            }
        }
    }

    public static final class AnimationHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public AnimationHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            // Expects a Vector of [Boolean found, Selection]. The Selection is only read when
            // found is true.
            if (msg.obj instanceof Vector<?>) {
                Vector<?> data = (Vector<?>) (msg.obj);

                boolean found = (Boolean) data.elementAt(0);
                Selection selection = (Selection) data.elementAt(1);

                synchronized (ctrlRef.get()) {
                    ctrl.canvasBufferCount--;
                }
                // Stops the search thread and drops queued progress messages, so no progress
                // update arrives after the result.
                if(ctrl.findThread != null)
                    ctrl.findThread.interrupt();

                ctrl.findTextHandler2.removeMessages(0);
                if (found) {
                    SelectBySelection(ctrl.nativeCtrl, selection.handle);

                    // Scroll ranges are recomputed only for non-continuous layouts. The current
                    // scroll position is then re-applied so the view reflects the new selection.
                    if (!ctrl.isContinuousLayout(ctrl.presentationMode)) {
                        ctrl.updateScrollRanges();
                    }
                    ctrl.scrollTo(ctrl.getHorizontalScroll(), ctrl.getVerticalScroll());
                    ctrl.invalidate();
                    if (ctrl.findTextOverlay != null)
                        ((FindTextOverlay) ctrl.findTextOverlay).v(FindTextResult.FOUND);
                } else {
                    boolean canceled, invalidInput;
                    // Both flags are read and reset together, so each applies to one search only.
                    // Cancel takes precedence over invalid input.
                    synchronized (this) {
                        canceled = ctrl.findCanceled;
                        ctrl.findCanceled = false;
                        invalidInput = ctrl.findInvalidInput;
                        ctrl.findInvalidInput = false;
                    }

                    if (ctrl.findTextOverlay != null) {
                        if (canceled) {
                            ((FindTextOverlay) ctrl.findTextOverlay).v(FindTextResult.CANCELED);
                        } else if (invalidInput) {
                            ((FindTextOverlay) ctrl.findTextOverlay).v(FindTextResult.INVALID_INPUT);
                        } else {
                            ((FindTextOverlay) ctrl.findTextOverlay).v(FindTextResult.NOT_FOUND);
                        }
                    }
                }
            }
        }
    }

    public static final class DocumentHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public DocumentHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            if (ctrl.formFillListener == null)
                return;
            int what = msg.what;
            FormFillManager manager = (FormFillManager) ctrl.formFillListener;
            if (what == 0) {
                Objects.requireNonNull(manager);
                return;
            }
            Objects.requireNonNull(manager);
        }
    }


    public static final class PageChangeHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public PageChangeHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            if (ctrl.pageChangeListeners != null) {
                ctrl.currentPageSnapshot = ctrl.getCurrentPage();
                int oldPage = ctrl.lastRenderedPage;
                // Nothing is reported while the page is unchanged and the state is ONGOING or
                // SILENT.
                if (oldPage == ctrl.currentPageSnapshot && ctrl.scrollState != PageLayout.BEGIN && ctrl.scrollState != PageLayout.END)
                    return;

                // A page change seen while SILENT is promoted to END. A jump outside a scroll then
                // produces exactly one END callback.
                if (oldPage != ctrl.currentPageSnapshot && ctrl.scrollState == PageLayout.SILENT) {
                    ctrl.scrollState = PageLayout.END;
                }
                // Updated before the callbacks run, so a listener that posts another message sees
                // the new page as the old one.
                ctrl.lastRenderedPage = ctrl.currentPageSnapshot;
                // Cycle: BEGIN reports the old page twice and moves to ONGOING, ONGOING reports
                // old to new, and END reports the current page twice and returns to SILENT.
                // Example: BEGIN on page 3 gives (3,3,BEGIN); moving to 4 gives (3,4,ONGOING); END
                // gives (4,4,END).
                if (ctrl.scrollState == PageLayout.BEGIN) {
                    for (PageChangeListener client : ctrl.pageChangeListeners) {
                        client.onPageChanged(oldPage, oldPage, PageLayout.BEGIN);
                    }
                    ctrl.scrollState = PageLayout.ONGOING;
                } else if (ctrl.scrollState == PageLayout.ONGOING) {
                    for (PageChangeListener client : ctrl.pageChangeListeners) {
                        client.onPageChanged(oldPage, ctrl.currentPageSnapshot, PageLayout.ONGOING);
                    }
                } else if (ctrl.scrollState == PageLayout.END) {
                    ctrl.scrollState = PageLayout.SILENT;
                    for (PageChangeListener client : ctrl.pageChangeListeners) {
                        client.onPageChanged(ctrl.currentPageSnapshot, ctrl.currentPageSnapshot, PageLayout.END);
                    }
                }

            }
        }
    }

    public static final class DeferredHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public DeferredHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        /**
         * Marks the view as animating and keeps at most one message 0 queued, so repeated calls
         * before delivery cause one refresh.
         */
        public final void requestRender() {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            ctrl.isAnimating = true;
            if (!hasMessages(0)) {
                sendEmptyMessage(0);
            }
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            // Does nothing while no native control exists. A failed refresh is ignored after the
            // cache has already been purged.
            if (ctrl.nativeCtrl != 0) {
                ctrl.purgeCache();
                try {
                    // keeps the checked catch reachable for the compiler
                    if (false) {
                        throw (PDFNetException) null;
                    }
                    ctrl.refresh();
                } catch (PDFNetException e) {
                }
            }
        }
    }

    public static final class SingleTapHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public SingleTapHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            if (ctrl.eventListener != null) {
                ctrl.eventListener.onPostSingleTapConfirmed();
            }

        }
    }

    public static final class CustomEventHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public CustomEventHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            if (ctrl.eventListener != null) {
                ctrl.eventListener.onCustomEvent(null);
            }

        }
    }

    public static final class RenderingFinishedHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public RenderingFinishedHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }

            ctrl.requestRenderSafe();

            // Every message requests a render. Only what == 1 also reports that rendering
            // finished.
            if (msg.what == 1) {
                if (ctrl.eventListener != null) {
                    ctrl.eventListener.onRenderingFinished();
                }
            }
        }
    }

    public static final class CallbackHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public CallbackHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            // The flag is cleared before the loop, so each layout change notifies draw listeners
            // once. Progress is shown on every message regardless.
            if (ctrl.drawListeners != null && ctrl.hasLayoutChanged) {
                ctrl.hasLayoutChanged = false;
                for (DrawListener client : ctrl.drawListeners) {
                    client.refresh();
                }
            }
            ctrl.docState.showProgress();
        }
    }

    public static class HttpRequestOptions {
        public ObjSet objSet;
        public Obj options;

        public HttpRequestOptions() {
            // If creation fails, objSet and options stay null and only a message is printed.
            try {
                // keeps the checked catch reachable for the compiler
                if (false) {
                    throw (PDFNetException) null;
                }
                objSet = new ObjSet();
                options = objSet.a();
            } catch (PDFNetException e) {
                System.err.println("Error Occurred when creating HTTPRequestOptions.");
            }
        }
    }

    /**
     * Receives a string result.
     */
    public interface StringListener {

        void onStringResult(String result);
    }

    /**
     * Interface definition for a callback to be invoked when the area is changed.
     */
    public interface RenderListener {

        void onAreaChanged(int page, int[] rects, int rectCount, int version);
    }

    /**
     * Updates view
     */
    public interface DrawListener {

        void refresh();
    }

    /**
     * Listener for find text progress and results.
     */
    public interface FindTextListener {
    }

    /**
     * Listener for form filling messages.
     */
    public interface FormFillListener {
    }

    /**
     * Interface definition for a callback to be invoked for page changed.
     */
    public interface PageChangeListener {

        void onPageChanged(int oldPage, int newPage, PageLayout scrollState);
    }

    /**
     * Specifies the status of a document download.
     */
    public enum DownloadEvent {

        /**
         * The download is finished.
         */
        FINISHED(0),

        /**
         * The download is in progress.
         */
        PROGRESS(1),

        /**
         * The download has failed.
         */
        FAILED(2);

        DownloadEvent(int value) {
        }
    }

    /**
     * The listener for the status of a document download.
     */
    public interface DocumentEventListener {

        void onDownloadStatus(DownloadEvent status, int pageNum);
    }

    /**
     * Callback used for listening to events that occur when a document is being loaded.
     */
    public interface DocumentDownloadListener {

        void onDownloadEvent(RequestType eventType, int pageIdx, int downloadedPages, int totalPages, String converturl);
    }

    public enum RequestType {
        PAGE(0),
        THUMB(1),
        NAMED_DESTS(2),
        OUTLINE(3),
        FINISHED(4),
        FAILED(5),
        OPENED(6);

        public final int value;
        RequestType(int value) {
            this.value = value;
        }

        /**
         * Maps native int values back to constants. Values must stay unique, because put
         * overwrites on a duplicate key. Unknown keys return null.
         */
        public static SparseArray<RequestType> byValue = new SparseArray<RequestType>(7);

        static {
            for (RequestType e : RequestType.values()) {
                byValue.put(e.value, e);
            }
        }
    }

    /**
     * Result of a text search.
     */
    public enum FindTextResult {

        /**
         * End of the document is reached, and the pattern could not be found.
         */
        NOT_FOUND(0),

        /**
         * Pattern is found and selected.
         */

        FOUND(1),

        /**
         * User canceled the task.
         */

        CANCELED(-1),

        /**
         * Invalid input string.
         */
        INVALID_INPUT(2);

        FindTextResult(int value) {
        }
    }

    /**
     * attemptCount is kept for the life of the dialog. show() clears the text field but not the
     * count.
     */
    public final class PasswordDialog extends AlertDialog {
        public int attemptCount = 0;
        public PDFDoc pdfDoc = null;
        public EditText passwordInput;

        public PasswordDialog(Context context) {
            super(context);
            setTitle("Password");
            passwordInput = new EditText(context);
            final PasswordDialog dialog = this;
            passwordInput.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            passwordInput.setSingleLine();
            passwordInput
                    .setTransformationMethod(new PasswordTransformationMethod());
            passwordInput
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            // Enter, Done and IME_NULL all submit, so hardware keyboards and soft
                            // keyboards behave the same way.
                            if (actionId == EditorInfo.IME_NULL
                                    || actionId == EditorInfo.IME_ACTION_DONE
                                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                                confirmPassword(dialog);
                                return true;
                            }
                            return false;
                        }
                    });
            // The buttons exist only once the dialog is shown, so their width is changed here
            // rather than in the constructor.
            setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button positive = ((AlertDialog) dialog)
                            .getButton(AlertDialog.BUTTON_POSITIVE);

                    ViewGroup.LayoutParams params = positive
                            .getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    positive.setLayoutParams(params);

                    Button negative = ((AlertDialog) dialog)
                            .getButton(AlertDialog.BUTTON_NEGATIVE);

                    params = negative.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    negative.setLayoutParams(params);
                }
            });
            setView(passwordInput, 8, 8, 8, 8);
            setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            confirmPassword((PasswordDialog) dialog);
                        }

                    });
            setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }

                    });
        }

        public static void confirmPassword(PasswordDialog dialog) {
            // Counts every submission, including empty input.
            dialog.attemptCount++;
            String password = dialog.passwordInput.getText().toString();
            try {
                if (dialog.pdfDoc != null) {
                    if (dialog.pdfDoc.m(password)) { // success
                        // Dismissed before the document is handed to the view.
                        dialog.dismiss();
                        dialog.getViewCtrl().setDocHelper(dialog.pdfDoc, false);

                    } else { // fail
                        // The field is cleared after each wrong entry. The dialog closes with a
                        // message on exactly the third failure.
                        dialog.passwordInput.setText("");

                        if (dialog.attemptCount == 3) {
                            dialog.dismiss();
                            Toast toast = Toast
                                    .makeText(dialog.getContext(),
                                            "Opening document failed - incorrect password.",
                                            Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                } else {
                    // Without a document there is nothing to check, so the dialog just closes.
                    dialog.dismiss();
                }
            } catch (Exception e) {
                // Any exception closes the dialog and shows a generic failure message.
                dialog.dismiss();
                Toast toast = Toast
                        .makeText(dialog.getContext(),
                                "Opening document failed - unknown reason.",
                                Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        @Override
        public final void show() {
            passwordInput.setText("");
            super.show();
        }

        private PDFViewCtrl getViewCtrl() {
            return PDFViewCtrl.this;
        }
    }
}
