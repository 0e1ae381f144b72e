package app.viewer.support;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.viewer.model.FileInfo;

/**
 * A list of documents kept in the app's preferences under {@code key} as a JSON array of
 * {"type", "path"} entries, newest first, at most {@code maxSize} long. Entries are read into
 * {@code files} as they are needed.
 */
public class FileListManager {

    protected final Object lock = new Object();
    protected final List<FileInfo> files = new ArrayList<>();
    protected boolean filesLoaded;
    private final String key;
    private final int maxSize;

    public FileListManager(String key, int maxSize) {
        this.key = key;
        this.maxSize = maxSize;
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceUtils.getDefaultPreferences(context);
    }

    /**
     * Does nothing: the whole list is never read in at once, so {@code filesLoaded} stays false
     * and each lookup reads its own entry through loadFile.
     */
    protected void ensureFilesLoaded() {
    }

    /** Adds file to {@code files} when the stored list holds it. */
    protected void loadFile(SharedPreferences preferences, FileInfo file) {
        // Only the first maxSize stored entries count, so an entry stored past the limit is never
        // loaded into files.
        JSONArray stored = read(preferences);
        for (int i = 0; i < stored.length() && i < maxSize; i++) {
            if (matches(stored.optJSONObject(i), file)) {
                files.add(file);
                return;
            }
        }
    }

    /** Removes the entry at index of {@code files} from the list and from the stored list. */
    protected void removeFileAt(SharedPreferences preferences, int index) {
        // index refers to files, not to the stored array; an index out of range throws here,
        // before anything is written.
        FileInfo removed = files.remove(index);
        JSONArray stored = read(preferences);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < stored.length(); i++) {
            // Every stored entry matching the removed file is dropped, duplicates included.
            if (!matches(stored.optJSONObject(i), removed)) {
                kept.put(stored.opt(i));
            }
        }
        preferences.edit().putString(key, kept.toString()).apply();
    }

    /** Puts file first in {@code files} and in the stored list, dropping its older entry and those past maxSize. */
    protected void addFile(SharedPreferences preferences, FileInfo file) {
        // Removing first keeps the file in files only once; the match goes by FileInfo.equals.
        files.remove(file);
        files.add(0, file);
        JSONArray stored = read(preferences);
        JSONArray kept = new JSONArray();
        try {
            kept.put(new JSONObject().put("type", file.type).put("path", file.getAbsolutePath()));
        } catch (JSONException e) {
            ErrorReporter.getInstance().reportException(e);
            return;
        }
        // The new entry counts toward maxSize, so at most maxSize - 1 older entries follow it;
        // e.g. maxSize 10 keeps the new entry and the first 9 others that don't match.
        for (int i = 0; i < stored.length() && kept.length() < maxSize; i++) {
            if (!matches(stored.optJSONObject(i), file)) {
                kept.put(stored.opt(i));
            }
        }
        preferences.edit().putString(key, kept.toString()).apply();
    }

    private JSONArray read(SharedPreferences preferences) {
        try {
            // A missing key reads as an empty array; unparseable JSON is reported and treated as
            // empty, and the next write replaces it.
            return new JSONArray(preferences.getString(key, "[]"));
        } catch (JSONException e) {
            ErrorReporter.getInstance().reportException(e);
            return new JSONArray();
        }
    }

    private static boolean matches(JSONObject entry, FileInfo file) {
        // Entries match on both type and path; an entry without a type reads as -1.
        return entry != null && entry.optInt("type", -1) == file.type
                && file.getAbsolutePath().equals(entry.optString("path"));
    }
}
