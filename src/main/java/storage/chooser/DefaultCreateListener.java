package storage.chooser;

/**
 * Fallback that show installs when no create listener is set; it has no behaviour.
 */
public class DefaultCreateListener implements StorageChooser.OnCreateListener {
    public final StorageChooser chooser;

    public DefaultCreateListener(StorageChooser chooser) {
        this.chooser = chooser;
    }
}
