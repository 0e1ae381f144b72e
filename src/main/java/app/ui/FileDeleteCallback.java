/*
 * RxJava SingleObserver that deletes the file it receives. Errors are only logged at debug level
 * under the fragment's tag.
 */
package app.ui;

import android.util.Log;

import java.io.File;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class FileDeleteCallback implements SingleObserver<Object> {

    public FileDeleteCallback(ViewerFragment fragment) {

    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onSuccess(Object t) {
        File f = (File) t;
        // A null or already missing file ends the call without any action.
        if (f == null || !f.exists()) {
            return;
        }
        if (f.getAbsolutePath() != null) {
            if (f.delete()) {
            }
        }
    }

    @Override
    public void onError(Throwable error) {
        Log.d(ViewerFragment.TAG, "Error at: " + error);
    }
}
