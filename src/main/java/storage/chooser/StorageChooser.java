/*
 * Sets up and opens a storage picker, keeping its config, listeners, dialog and last path in
 * public static fields. The constructor stores the config. For lifecycle-aware activities it also
 * clears that shared state when the activity is destroyed. Callers assign the static listeners
 * before show, which fills only the ones still null with defaults. It then opens the last path,
 * the storage root or an overview dialog.
 */
package storage.chooser;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.pdfcomp.pdfcompressor.R;

import storage.chooser.fragment.OverviewDialogFragment;
import storage.chooser.model.ChooserConfig;
import storage.chooser.util.DirectoryLauncher;

public class StorageChooser {
    /**
     * The full class name, used as the log tag by DefaultSelectListener.
     */
    public final String tag = StorageChooser.class.getName();
    public Activity activity;

    public static ChooserConfig options;
    public static OnSelectListener selectListener;
    public static OnCancelListener cancelListener;
    public static OnCreateListener createListener;
    public static Dialog dialog;

    /**
     * Not cleared on destroy, so it carries over to later choosers.
     */
    public static String lastPath;

    public interface OnSelectListener {
        void onSelect(String path);
    }

    public interface OnCancelListener { }

    public interface OnCreateListener { }

    public enum MediaType {
        VIDEO,
        AUDIO,
        DOCS,
        IMAGES,
        ARCHIVE
    }

    public StorageChooser(Activity activity, ChooserConfig config) {
        options = config;
        this.activity = activity;
        // The static options, listeners and dialog hold this activity: they are dropped when it is
        // destroyed, unless a later chooser has taken them over.
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    // If chooser A and then chooser B are created, destroying A's activity finds
                    // options holding B's config, so nothing is cleared.
                    if (event == Lifecycle.Event.ON_DESTROY && options == config) {
                        options = null;
                        selectListener = null;
                        cancelListener = null;
                        createListener = null;
                        dialog = null;
                    }
                }
            });
        }
    }

    public void show() {
        // Each call makes a new dialog and replaces the static one.
        dialog = new Dialog(activity, R.style.DialogTheme);
        if (selectListener == null) {
            selectListener = new DefaultSelectListener(this);
        }
        if (cancelListener == null) {
            cancelListener = new DefaultCancelListener(this);
        }
        if (createListener == null) {
            createListener = new DefaultCreateListener(this);
        }
        // options must be non-null here, so show must run after the constructor and before the
        // activity is destroyed.
        if ((options.reuseLastPath) && (lastPath != null)) {
            DirectoryLauncher.openDirectory(lastPath, options);
        } else {
            // Either open the storage root directly or show the storage overview first
            if (options.openRootDirectly) {
                DirectoryLauncher.openDirectory(Environment.getExternalStorageDirectory().getAbsolutePath(), options);
            } else {
                new OverviewDialogFragment().show(options.fragmentManager, "storagechooser_dialog");
            }
        }
    }
}
