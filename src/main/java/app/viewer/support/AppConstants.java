package app.viewer.support;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.content.res.Configuration;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.recyclerview.widget.RecyclerView;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFViewCtrl;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import app.viewer.doc.NativeDoc;

/**
 * Shared helpers of the viewer.
 */
public class AppConstants {

    /**
     * Redraws every item of the adapter; a null adapter is skipped.
     */
    public static void notifyAdapterChanged(RecyclerView.Adapter adapter) {
        // A null adapter is skipped instead of throwing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws the item at position; a null adapter is skipped.
     */
    public static void notifyAdapterItemChanged(RecyclerView.Adapter adapter, int position) {
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * True on large screens and bigger.
     */
    public static boolean isLargeLayout(Context context) {
        // screenLayout packs several fields. The mask keeps only the size bits before the
        // comparison.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The size constants rise from small to xlarge, so xlarge screens count as large too.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True when the screen is now at least 600dp wide (tablets, most phones in landscape).
     */
    public static boolean isWideLayout(Context context) {
        // This is the current width, so the result can change on rotation.
        return context.getResources().getConfiguration().screenWidthDp >= 600;
    }

    public static final String TAG = "AppConstants";

    public static final String DEFAULT_TEXT = "";

    /** The context's content resolver, or null without a context. */
    public static ContentResolver getContentResolver(Context context) {
        return context == null ? null : context.getContentResolver();
    }

    public static ContentResolver getResolver(Context context) {
        return getContentResolver(context);
    }

    public static String queryUri(ContentResolver resolver, Uri uri) {
        return queryDisplayName(resolver, uri);
    }

    public static boolean isEmpty(String text) {
        return ViewerUtils.isNullOrEmpty(text);
    }

    public static String resolveTempPath(String path) {
        return uniqueFilePath(path);
    }

    /** The display name the provider gives for uri, or null when it gives none (yet). */
    public static String queryDisplayName(ContentResolver resolver, Uri uri) {
        Cursor cursor = null;
        try {
            // Only DISPLAY_NAME is asked for, so it is column 0.
            cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            // A null cursor or a cursor with no rows gives null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // Provider errors are reported, not thrown, and the caller gets null.
            ErrorReporter.getInstance().reportException(e);
        } finally {
            // The cursor is closed even after the return inside try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** name with the characters a file name cannot hold replaced by '_'. */
    public static String sanitizeFileName(String name) {
        // Backslash, slash, colon, * ? " < > | and control characters 0-31 each become '_'. For
        // example, "a/b:c" becomes "a_b_c". A null name throws.
        return name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
    }

    /**
     * path itself when no file is there, else the first free "name (n).ext" beside it; null for a
     * blank path.
     */
    public static String uniqueFilePath(String path) {
        // A blank path gives null, never a path.
        if (isBlank(path)) {
            return null;
        }
        File file = new File(path);
        String base = FilenameUtils.removeExtension(file.getName());
        String ext = FilenameUtils.getExtension(file.getName());
        // If "doc.pdf" and "doc (1).pdf" both exist, the result is "doc (2).pdf".
        for (int i = 1; file.exists(); i++) {
            // Only the last extension is split off: "a.tar.gz" becomes "a.tar (1).gz". A name
            // without an extension gets no trailing dot: "notes" becomes "notes (1)".
            file = new File(file.getParentFile(), base + " (" + i + ")" + (ext.isEmpty() ? "" : "." + ext));
        }
        return file.getAbsolutePath();
    }

    /** A cached copy can be used when it is a readable, non-empty file. */
    public static boolean isCacheValid(String path) {
        File file = new File(path);
        // A zero-length file counts as invalid, the same as a missing one.
        return file.isFile() && file.canRead() && file.length() > 0;
    }

    /** A file Uri exists when its file does; any other Uri when its provider returns a row for it. */
    public static boolean uriExists(Context context, Uri uri) {
        // A file Uri is checked on disk, so no context or resolver is needed.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath()).exists();
        }
        ContentResolver resolver = getContentResolver(context);
        if (resolver == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            // A null cursor or an empty result means the Uri doesn't exist.
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            // Any provider error counts as missing rather than being thrown.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The JSON object saved in the app's files folder under fileName, or null when missing or unreadable. */
    public static JSONObject loadJson(Context context, String fileName) {
        try {
            // A missing file fails with IOException and bad content with JSONException. Both give
            // null. The file is read as UTF-8, matching saveJson.
            return new JSONObject(FileUtils.readFileToString(new File(context.getFilesDir(), fileName), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /** Saves the JSON object in the app's files folder under fileName. */
    public static void saveJson(Context context, String fileName, JSONObject json) {
        try {
            // This replaces the whole file. Failures are reported, not thrown, so the caller
            // cannot tell the save failed.
            FileUtils.writeStringToFile(new File(context.getFilesDir(), fileName), json.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            ErrorReporter.getInstance().reportException(e);
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // This replaces the current primary clip.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** The platform's magnifier came with Android 9. */
    public static boolean supportsNativeMagnifier() {
        // Android 9 is API level 28 (P).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /** Releases the write lock taken on the document with PDFDoc.Lock. */
    public static void unlockDoc(NativeDoc doc) {
        try {
            // Use one call per lock taken. Errors are reported, not thrown.
            PDFDoc.Unlock(doc.handle);
        } catch (PDFNetException e) {
            ErrorReporter.getInstance().reportException(e);
        }
    }

    /** After an OutOfMemoryError: frees the viewer's rendering memory (caches, bitmaps). */
    public static void handleOutOfMemory(Context context, PDFViewCtrl pdfViewCtrl) {
        // A null view is skipped, and context is not used.
        if (pdfViewCtrl != null) {
            pdfViewCtrl.purgeMemory();
        }
    }
}
