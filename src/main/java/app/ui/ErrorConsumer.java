/*
 * RxJava error consumer for the annotation dialog. It hides the progress bar and the action
 * button, resets the empty text and shows a short generic error toast. It then reports the error
 * wrapped in a RuntimeException.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import com.soldebex.pdf.tools.R;

import app.viewer.support.ErrorReporter;
import app.viewer.tools.support.ToastHelper;

import io.reactivex.functions.Consumer;

public class ErrorConsumer implements Consumer {
    public final AnnotationDialog host;

    public ErrorConsumer(AnnotationDialog annotationDialog) {
        host = annotationDialog;
    }

    @Override
    public void accept(Object t) {
        // The cast assumes only Throwables arrive here. Any other value throws ClassCastException
        // before the UI is reset.
        Throwable ex = (Throwable) t;
        host.progressBar.setVisibility(View.GONE);
        host.actionButton.setVisibility(View.GONE);
        host.emptyTextView.setText(R.string.controls_annotation_dialog_empty);
        ToastHelper.show(host.getActivity(),
                R.string.error_generic_message,
                Toast.LENGTH_SHORT);
        ErrorReporter
                .getInstance()
                .sendException(new RuntimeException(ex));
    }
}
