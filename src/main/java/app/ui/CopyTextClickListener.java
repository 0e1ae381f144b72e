/*
 * Dialog button handler that copies the stored text to the clipboard through the fragment's
 * context.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import app.viewer.support.AppConstants;

public class CopyTextClickListener implements DialogInterface.OnClickListener {
    public final ViewerFragment host;
    public final String text;

    public CopyTextClickListener(ViewerFragment fragment, String text) {
        host = fragment;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = host.getContext();
        // A fragment that is not attached gives a null context, and the click is then ignored.
        if (context == null) {
            return;
        }

        AppConstants.copyToClipboard(context, text);
    }
}
