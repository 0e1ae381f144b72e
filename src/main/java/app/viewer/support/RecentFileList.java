/*
 * Keeps the list of recently opened files by passing prefs_recent_files and 50 to the
 * FileListManager constructor. A single shared instance lives in the nested holder class. Adding
 * and removing both run under the superclass's lock. A successful removal also drops the
 * document's absolute path from RecentlyUsedCache.
 */
package app.viewer.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldebex.common.RecentlyUsedCache;

import app.viewer.model.FileInfo;

public class RecentFileList extends FileListManager {

    public static class RecentFileListHolder {
        /**
         * The JVM creates INSTANCE when RecentFileListHolder is first initialized, not when
         * RecentFileList itself loads.
         */
        public static final RecentFileList INSTANCE = new RecentFileList();
    }

    public RecentFileList() {
        super("prefs_recent_files", 50);
    }

    /** Puts the opened document first in the recent list. */
    public void addRecentFile(Context context, FileInfo file) {
        synchronized (lock) {
            addFile(FileListManager.getPreferences(context), file);
        }
    }

    public boolean removeRecentFile(Context context, FileInfo file) {
        boolean result = false;
        SharedPreferences preferences = FileListManager.getPreferences(context);
        if (preferences != null) {
            ensureFilesLoaded();
            synchronized (lock) {
                // When the file is not in the in-memory list and loading has not finished,
                // loadFile is called for it before the second membership check.
                if (!files.contains(file)) {
                    if (!filesLoaded) {
                        loadFile(preferences, file);
                    }
                }
            }
            synchronized (lock) {
                if (files.contains(file)) {
                    removeFileAt(preferences, files.indexOf(file));
                    result = true;
                }
            }
        }
        // The cache entry is removed outside the lock, and only when a matching entry was actually
        // removed from the list.
        if (result) {
            RecentlyUsedCache.RemoveDocument(file.getAbsolutePath());
        }
        return result;
    }
}
