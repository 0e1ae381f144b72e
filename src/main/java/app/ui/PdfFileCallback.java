/*
 * RxJava observer for the result of creating a PDF file in the viewer fragment. On error, it
 * dismisses the progress dialog and sends file-not-found and security errors to handleOpeningError
 * with codes 7 and 11. Other exceptions go to the error reporter along with the tab title. On
 * success, the dialog is dismissed only while the fragment and its view are still live.
 * onConversionFinished is then told whether the file exists.
 */
package app.ui;

import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;

import io.reactivex.observers.DisposableSingleObserver;

import app.viewer.support.ErrorReporter;

public class PdfFileCallback extends DisposableSingleObserver<Object> {
    public final ViewerFragment host;
    public final String title;
    public final String message;

    public PdfFileCallback(ViewerFragment fragment, String title, String message) {
        host = fragment;
        this.title = title;
        this.message = message;
    }

    @Override
    public void onError(Throwable e) {
        if (host.progressDialog != null) {
            host.progressDialog.dismiss();
        }
        // A Throwable that is not an Exception, such as an Error, gets no handling beyond the
        // dialog dismissal.
        if (e instanceof Exception) {
            if (e instanceof FileNotFoundException) {
                host.handleOpeningError(7);
            } else if (e instanceof SecurityException) {
                host.handleOpeningError(11);
            } else {
                ErrorReporter
                        .getInstance()
                        .sendExceptionWithInfo((Exception) e, "title: " + host.tabTitle);
            }
        }
    }

    @Override
    public void onSuccess(Object o) {
        File createdPdfFile = (File) o;
        if (host.progressDialog != null) {
            // The dialog is dismissed only when the fragment is added, not being removed, and its
            // view is attached to a window and VISIBLE. Otherwise the dialog is left as it is.
            boolean isActivityValid = host.isAdded() && !host.isRemoving();
            if (isActivityValid && host.getView() != null) {
                boolean isViewValid = host.getView().getWindowToken() != null
                        && host.getView().getVisibility() == View.VISIBLE;
                if (isViewValid) {
                    host.progressDialog.dismiss();
                }
            }
        }
        // An existing file passes false with its absolute path. A null or missing file passes true
        // with the stored message instead of a path.
        if (createdPdfFile != null && createdPdfFile.exists()) {
            host.converted = true;
            host.onConversionFinished(false, createdPdfFile.getAbsolutePath(), title);
        } else {
            host.onConversionFinished(true, message, title);
        }
    }
}
