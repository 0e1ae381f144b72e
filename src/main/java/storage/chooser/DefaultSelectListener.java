package storage.chooser;

import android.util.Log;

/**
 * Fallback that show installs when no select listener is set; it only logs the chosen path.
 */
public class DefaultSelectListener implements StorageChooser.OnSelectListener {
    public final StorageChooser chooser;

    public DefaultSelectListener(StorageChooser chooser) {
        this.chooser = chooser;
    }

    @Override
    public void onSelect(String output) {
        Log.e(this.chooser.tag, "You need to setup OnSelectListener from your side. OUTPUT: " + output);
    }
}
