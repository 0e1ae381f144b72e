package storage.chooser.model;

import android.app.FragmentManager;

/**
 * Options of one StorageChooser: where it opens, what it picks and its colours.
 */
public class ChooserConfig {
    /**
     * A non-null colorScheme must hold at least three colours, because DirectoryLauncher reads
     * indices 0 to 2.
     */
    public FragmentManager fragmentManager;
    /** Open the storage root at once instead of the storage overview. */
    public boolean openRootDirectly;
    /** Reopen the folder of the previous pick. */
    public boolean reuseLastPath;
    /** "dir" picks a folder; anything else picks a file. */
    public String type;
    /** Background, text and accent colours. */
    public int[] colorScheme;
}
