package app.viewer.support;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Shared helpers of the viewer.
 */
public class ViewerUtils {

    public static boolean isNullOrEmpty(String text) {
        // Null and empty are treated alike.
        return text == null || text.isEmpty();
    }

    /**
     * Copies a raw resource to a file of that name in the app's files folder and returns its path;
     * an existing file is kept unless overwrite is set.
     */
    public static String extractRawResource(Context context, int resId, boolean overwrite, String fileName) throws IOException {
        File file = new File(context.getFilesDir(), fileName);
        // Without overwrite, an existing file is returned as it is, even when it differs from the
        // resource.
        if (overwrite || !file.exists()) {
            // Both streams are closed even when the copy throws; the IOException then reaches the
            // caller.
            try (InputStream in = context.getResources().openRawResource(resId);
                 OutputStream out = new FileOutputStream(file)) {
                IOUtils.copy(in, out);
            }
        }
        return file.getAbsolutePath();
    }
}
