package com.soldebex.pdf.tools;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.soldebex.pdf.Annot;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.controls.AnnotStyleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import viewer.widget.LoupeView;
import viewer.widget.SelectionWidget;

/**
 * Hosts the viewer's tools: the viewer control reports its gestures here, and the current tool
 * decides what they do. A long press shows the magnifier above the pressed point, and the selection
 * widget on it, until the finger lifts.
 */
public class ToolManager implements PDFViewCtrl.ViewEventListener {
    public enum ToolMode {
        PAN,
        TEXT_CREATE
    }

    public final FragmentActivity activity;
    public final PDFViewCtrl pdfViewCtrl;
    public Tool tool;
    /** The style each toolbar tool (by its view id) was given in the style view, kept while the viewer lives. */
    public final HashMap<Integer, AnnotStyleView.Style> styles = new HashMap<>();
    public LoupeView loupe;
    public SelectionWidget selectionWidget;

    public ToolManager(FragmentActivity activity, PDFViewCtrl pdfViewCtrl) {
        this.activity = activity;
        this.pdfViewCtrl = pdfViewCtrl;
        // The manager starts in PAN; createTool does not use previousTool.
        this.tool = createTool(ToolMode.PAN, null);
        pdfViewCtrl.setToolManager(this);
    }

    public Tool createTool(ToolMode mode, Tool previousTool) {
        // Only TEXT_CREATE has its own class; a plain Tool acts on no gesture.
        return mode == ToolMode.TEXT_CREATE ? new FreeTextTool(this) : new Tool(this, mode);
    }

    public void setTool(Tool tool) {
        // An open box is ended first, so its text becomes an annotation and its popup and
        // subscription go.
        if (this.tool instanceof FreeTextTool) {
            ((FreeTextTool) this.tool).endEditing();
        }
        this.tool = tool;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        int size = (int) pdfViewCtrl.dpToPx(96);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(2, 2);
        // After the 2x scale, the press point maps to the bitmap centre. Example: 192 px, press
        // (300, 400): translate by (48-300, 48-400), so the point lands at (96, 96), showing 96 px
        // of view.
        canvas.translate(size / 4f - e.getX(), size / 4f - e.getY());
        pdfViewCtrl.draw(canvas);
        if (loupe == null) {
            // One loupe is kept across long presses until onUp drops it.
            loupe = new LoupeView(pdfViewCtrl, 0);
            pdfViewCtrl.addView(loupe);
        }
        loupe.setup(bitmap);
        loupe.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        int left = (int) e.getX() - size / 2;
        // The loupe's bottom sits half its size above the press point. The top is clamped at 0, so
        // near the top the loupe can cover the point.
        int top = Math.max(0, (int) e.getY() - size * 3 / 2);
        loupe.layout(left, top, left + size, top + size);
        if (selectionWidget == null) {
            selectionWidget = new SelectionWidget(activity);
            pdfViewCtrl.addView(selectionWidget);
        }
        selectionWidget.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int half = selectionWidget.getMeasuredWidth() / 2;
        // The widget is a square of its measured width, centred on the press point.
        selectionWidget.layout((int) e.getX() - half, (int) e.getY() - half, (int) e.getX() + half, (int) e.getY() + half);
        // false leaves the long press to the viewer control as well.
        return false;
    }

    @Override
    public boolean onUp(MotionEvent e, PDFViewCtrl.GestureType priorEventMode) {
        // The widget is made only after the loupe, so one check covers both.
        if (loupe != null) {
            loupe.dismiss();
            loupe = null;
            pdfViewCtrl.removeView(selectionWidget);
            selectionWidget = null;
        }
        return false;
    }

    // The other gestures and events are left to the viewer control.
    @Override public boolean isCreatingAnnotation() { return false; }
    @Override public void onAnnotPainterUpdated(int page, long which, android.graphics.Rect bounds) { }
    @Override public void onChangePointerIcon(PointerIcon pointerIcon) { }
    @Override public void onClose() { }
    @Override public void onConfigurationChanged(Configuration newConfig) { }
    @Override public void onControlReady() { }
    @Override public void onCustomEvent(Object event) { }
    @Override public void onDestroy() { }
    @Override public void onDocumentDownloadEvent(PDFViewCtrl.RequestType type, int page_num, int page_downloaded, int page_count, String message) { }
    @Override public boolean onDoubleTap(MotionEvent e) { return false; }
    @Override public void onDoubleTapEnd(MotionEvent e) { }
    @Override public boolean onDoubleTapEvent(MotionEvent e) { return false; }
    @Override public void onDoubleTapZoomAnimationBegin() { }
    @Override public void onDoubleTapZoomAnimationEnd() { }
    @Override public boolean onDown(MotionEvent e) { return false; }
    @Override public void onDraw(Canvas canvas, Matrix tfm) { }
    @Override public boolean onDrawEdgeEffects(Canvas canvas, int width, int verticalOffset) { return false; }
    @Override public boolean onFlingStop() { return false; }
    @Override public boolean onGenericMotionEvent(MotionEvent event) { return false; }
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return false; }
    @Override public void onLayout(boolean changed, int l, int t, int r, int b) { }
    @Override public boolean onMove(MotionEvent e1, MotionEvent e2, float x_dist, float y_dist) { return false; }
    @Override public void onPageTurning(int old_page, int cur_page) { }
    @Override public void onPause() { }
    @Override public boolean onPointerDown(MotionEvent e) { return false; }
    @Override public void onPostSingleTapConfirmed() { }
    @Override public void onPullEdgeEffects(int which_edge, float delta_distance) { }
    @Override public void onReleaseEdgeEffects() { }
    @Override public void onRenderingFinished() { }
    @Override public void onResume() { }
    @Override public boolean onScale(float x, float y) { return false; }
    @Override public boolean onScaleBegin(float x, float y) { return false; }
    @Override public boolean onScaleEnd(float x, float y) { return false; }
    @Override public void onScrollChanged(int l, int t, int oldl, int oldt) { }
    @Override public void onSetDoc() { }
    @Override public boolean onShowPress(MotionEvent e) { return false; }
    /**
     * Only a FreeTextTool gets taps; other tools let them through.
     */
    @Override public boolean onSingleTapConfirmed(MotionEvent e) { return tool instanceof FreeTextTool && ((FreeTextTool) tool).onSingleTapConfirmed(e); }
    @Override public boolean onSingleTapUp(MotionEvent e) { return false; }

    // Redaction: the activity and theme of the tools' dialogs, the quad corner order of
    // text markups (the hack writes BR, BL, TL, TR), and the added-annotations event.
    public interface AnnotationModificationListener {
        void onAnnotationsAdded(Map<Annot, Integer> annots);
    }

    public final List<AnnotationModificationListener> annotationModificationListeners = new ArrayList<>();
    /**
     * false unless set.
     */
    public boolean textMarkupAdobeHack;

    public FragmentActivity getCurrentActivity() {
        return activity;
    }

    public int getTheme() {
        return R.style.DialogTheme;
    }

    public boolean isTextMarkupAdobeHack() {
        return textMarkupAdobeHack;
    }

    /** Tells the listeners of the annotations just added, each with its page number. */
    public void raiseAnnotationsAddedEvent(Map<Annot, Integer> annots) {
        // Listeners are called in the order added; adding or removing one during the call throws
        // ConcurrentModificationException.
        for (AnnotationModificationListener listener : annotationModificationListeners) {
            listener.onAnnotationsAdded(annots);
        }
    }

    // The undo/redo history of the annotation edits, handed to the overflow popups.
    private final UndoRedoManager undoRedoManager = new UndoRedoManager();

    /**
     * The same history for the manager's life.
     */
    public UndoRedoManager getUndoRedoManager() {
        return undoRedoManager;
    }
}
