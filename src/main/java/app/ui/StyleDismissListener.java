/*
 * Click handler that tells the style view's dismiss listener to dismiss the dialog. It does
 * nothing when no listener is set.
 */
package app.ui;

import android.view.View;

import com.soldebex.pdf.controls.AnnotStyleView;

import app.viewer.tools.callback.DialogDismissListener;

public class StyleDismissListener implements View.OnClickListener {
    public final AnnotStyleView styleView;

    public StyleDismissListener(AnnotStyleView styleView) {
        this.styleView = styleView;
    }

    @Override
    public void onClick(View v) {
        DialogDismissListener listener = styleView.dismissListener;
        if (listener != null) {
            listener.onDialogDismiss();
        }
    }
}
