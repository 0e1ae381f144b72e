package com.soldebex.pdf.controls;

import android.content.Context;
import android.view.View;

import com.soldebex.pdf.PDFViewCtrl;

/**
 * Overlay over the viewer that follows a text search: it keeps the outcome of the last search
 * and redraws when one arrives.
 */
public class FindTextOverlay extends View implements PDFViewCtrl.FindTextListener {
    public PDFViewCtrl.FindTextResult result;

    public FindTextOverlay(Context context) {
        super(context);
    }

    /** A search has ended with the given result. */
    public void onFindTextEnd(PDFViewCtrl.FindTextResult result) {
        // A new result replaces the last one; invalidate asks for a redraw so the overlay shows
        // it.
        this.result = result;
        invalidate();
    }
}
