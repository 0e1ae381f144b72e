/*
 * Click handler for the overflow popup's title that flips the toolbar's double-row flag and saves
 * the new value in preferences. It then lays the tools out again for the current orientation and
 * dismisses the popup.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.util.HashMap;

import app.viewer.support.ErrorReporter;
import app.viewer.tools.support.PreferenceStore;

public class ToolbarToggleListener implements View.OnClickListener {
    public final AnnotToolbarOverflowPopup overflowPopup;

    public ToolbarToggleListener(AnnotToolbarOverflowPopup overflowPopup) {
        this.overflowPopup = overflowPopup;
    }

    @Override
    public void onClick(View view) {
        overflowPopup.toolbar.doubleRowInUse = !overflowPopup.toolbar.doubleRowInUse;
        Context context = overflowPopup.toolbar.getContext();
        // The flag is read after the flip, so the stored value matches the new state.
        boolean doubleRowEnabled = overflowPopup.toolbar.doubleRowInUse;
        SharedPreferences.Editor editor = PreferenceStore.getPreferences(context).edit();
        editor.putBoolean("pref_double_row_toolbar_in_use", doubleRowEnabled);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
        // The layout runs after the flag has changed, so it uses the new double-row state.
        overflowPopup.toolbar.layoutTools(overflowPopup.toolbar.getResources().getConfiguration().orientation);
        ErrorReporter.getInstance();
        new HashMap<String, String>().put("show_all", String.valueOf(overflowPopup.toolbar.allToolsShown));
        overflowPopup.dismiss();
    }
}
