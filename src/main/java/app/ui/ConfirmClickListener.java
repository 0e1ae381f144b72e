/*
 * On any dialog button, sets the shared viewer state's mode to 5 unless it is 9, then dismisses
 * the dialog.
 */
package app.ui;

import android.content.DialogInterface;

public class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final ViewerState state;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (state.viewerMode != 9)
            state.viewerMode = 5;

        dialog.dismiss();
    }

    public ConfirmClickListener(ViewerState state) {
        this.state = state;
    }
}
