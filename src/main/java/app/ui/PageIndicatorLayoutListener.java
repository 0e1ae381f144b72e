/*
 * Global layout listener that reports visibility changes of the page indicator's PDF view to its
 * visibility listener.
 */
package app.ui;

import android.view.ViewTreeObserver;

import com.soldebex.pdf.controls.PageIndicatorLayout;

public class PageIndicatorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final PageIndicatorLayout layout;

    public PageIndicatorLayoutListener(PageIndicatorLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onGlobalLayout() {
        if (layout.pdfViewCtrl == null) {
            return;
        }

        if (layout.pdfViewCtrl.getVisibility() != layout.pdfViewVisibility) {
            // The stored visibility is updated only when a listener is set. Without one, the
            // change stays pending, and it is reported on a later layout pass once a listener
            // exists.
            if (layout.visibilityListener != null) {
                layout.visibilityListener.onPDFViewVisibilityChanged(layout.pdfViewVisibility, layout.pdfViewCtrl.getVisibility());
                layout.pdfViewVisibility = layout.pdfViewCtrl.getVisibility();
            }
        }
    }
}
