package com.soldebex.pdf.controls;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldebex.pdf.PDFViewCtrl;

import app.ui.PageIndicatorLayoutListener;

/**
 * Shows "current / count" pages of a viewer control and reports when the control's visibility
 * changes.
 */
public class PageIndicatorLayout extends FrameLayout implements PDFViewCtrl.PageChangeListener {
    /** The viewer control watched. */
    public PDFViewCtrl pdfViewCtrl;
    /** The control's visibility last reported. */
    public int pdfViewVisibility;
    public OnPDFViewVisibilityChanged visibilityListener;
    private final TextView pageText;

    public interface OnPDFViewVisibilityChanged {
        void onPDFViewVisibilityChanged(int prevVisibility, int currVisibility);
    }

    public PageIndicatorLayout(Context context) {
        super(context);
        pageText = new TextView(context);
        addView(pageText);
    }

    public void setPdfViewCtrl(PDFViewCtrl pdfViewCtrl) {
        this.pdfViewCtrl = pdfViewCtrl;
        // The visibility now becomes the previous value for the first change reported.
        pdfViewVisibility = pdfViewCtrl.getVisibility();
        pdfViewCtrl.addPageChangeListener(this);
        pdfViewCtrl.getViewTreeObserver().addOnGlobalLayoutListener(new PageIndicatorLayoutListener(this));
        // The numbers show at once rather than after the first page change.
        update();
    }

    public void setOnPdfViewVisibilityChanged(OnPDFViewVisibilityChanged listener) {
        visibilityListener = listener;
    }

    @Override
    public void onPageChanged(int oldPage, int newPage, PDFViewCtrl.PageLayout scrollState) {
        update();
    }

    public void update() {
        // Example: page 3 of 10 shows "3 / 10". This needs setPdfViewCtrl to have run first.
        pageText.setText(pdfViewCtrl.getCurrentPage() + " / " + pdfViewCtrl.getPageCount());
    }
}
