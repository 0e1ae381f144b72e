/*
 * Dialog click handler that takes no action. The dialog passed to its constructor is not stored.
 */
package app.ui;

import android.content.DialogInterface;

public class EmptyClickListener implements DialogInterface.OnClickListener {
    public EmptyClickListener(BookmarkDialog bookmarkDialog) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
