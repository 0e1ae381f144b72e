/*
 * RxJava Action run on the annotation dialog when a load finishes. It sets the filter indicator
 * text, clears the loading flag and hides the progress bar. It then redraws each pending
 * annotation under a read lock on the document. Last, it sets the visibility of the action button,
 * the list and the empty text from the adapter's count and the dialog's flags.
 */
package app.ui;

import android.view.View;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Annot;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.tools.R;

import io.reactivex.functions.Action;

public class AnnotationFilterUpdater implements Action {
    public final AnnotationDialog host;

    public AnnotationFilterUpdater(AnnotationDialog annotationDialog) {
        host = annotationDialog;
    }

    @Override
    public void run() {
        if (host.filterIndicator != null) {
            // The "hidden" text is shown only when filtering is on and the adapter is empty. Any
            // other case gets the normal indicator text.
            host.filterIndicator.setText((host.filterEnabled && host.adapter.getCount() == 0) ?
                    host.getResources().getText(R.string.annotation_filter_hidden) :
                    host.getResources().getText(R.string.annotation_filter_indicator));
        }

        host.loading = false;

        host.progressBar.setVisibility(View.GONE);
        if (host.pdfViewCtrl != null) {
            boolean docLocked = false;
            try {
                host.pdfViewCtrl.docLockRead();
                // docLocked turns true only after the lock call returns, so the finally block
                // unlocks only a lock that was actually taken.
                docLocked = true;

                for (AnnotationDialog.AnnotItem annotItem : host.pendingItems) {
                    Annot annot = annotItem.annot;
                    // Each pending item's annotation is redrawn on its page, unless it is gone.
                    if (annot.isValid()) {
                        host.pdfViewCtrl.updateAnnot(annot, annotItem.pageNum);
                    }
                }
                // One view update follows all the per-annotation updates. A PDFNetException raised
                // during the loop skips the remaining items and this update.
                PDFViewCtrl.Update(host.pdfViewCtrl.nativeCtrl, true);
            } catch (PDFNetException e) {
                e.printStackTrace();
            } finally {
                if (docLocked) {
                    host.pdfViewCtrl.docUnlockRead();
                }
            }
        }
        // When there is no action button, the list and empty-text visibility is not touched.
        if (host.actionButton != null) {
            host.actionButton.setVisibility(host.adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
            // The hidden flag overrides the count-based visibility set on the line above.
            if (host.actionButtonHidden) {
                host.actionButton.setVisibility(View.GONE);
            }
            host.emptyTextView.setText(R.string.controls_annotation_dialog_empty);
            if (host.adapter.getCount() == 0) {
                host.listView.setVisibility(View.GONE);
            } else {
                host.listView.setVisibility(View.VISIBLE);
            }
            host.emptyTextView.setVisibility(host.filterEnabled ? View.GONE : View.VISIBLE);
            host.progressBar.setVisibility(View.GONE);
        }
    }
}
