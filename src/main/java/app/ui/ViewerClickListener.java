/*
 * Click handler for the viewer fragment whose body runs only when the fragment has a document.
 */
package app.ui;

import android.view.View;

import app.viewer.support.ErrorReporter;

public class ViewerClickListener implements View.OnClickListener {
    public final ViewerFragment host;

    public ViewerClickListener(ViewerFragment fragment) {
        host = fragment;
    }

    @Override
    public void onClick(View v) {
        if (host.document != null) {
            try {
            } catch (Exception e) {
                ErrorReporter.getInstance().sendException(e);
            }
        }
    }
}
