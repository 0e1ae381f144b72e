package app.ui;

import android.util.Log;

import java.io.File;

/**
 * Deletes the emitted file; errors are only logged.
 */
public class FileDeleteCallback implements e.a.n {

    public FileDeleteCallback(ViewerFragment fragment) {

    }

    @Override
    public void a(e.a.q.b_2 disposable) {
    }

    @Override
    public void c(Object t) {
        File f = (File) t;
        // Null or already removed files are skipped.
        if (f == null || !f.exists()) {
            return;
        }
        if (f.getAbsolutePath() != null) {
            if (f.delete()) {
            }
        }
    }

    @Override
    public void b(Throwable error) {
        Log.d(ViewerFragment.TAG, "Error at: " + error);
    }
}
