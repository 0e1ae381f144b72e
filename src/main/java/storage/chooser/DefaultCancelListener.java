package storage.chooser;

/**
 * Fallback that show installs when no cancel listener is set; it has no behaviour.
 */
public class DefaultCancelListener implements StorageChooser.OnCancelListener {
    public final StorageChooser chooser;

    public DefaultCancelListener(StorageChooser chooser) {
        this.chooser = chooser;
    }
}
