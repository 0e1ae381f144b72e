/*
 * RxJava consumer that receives a Disposable and shows the fragment's progress dialog, provided
 * the subscription is still active and a dialog exists.
 */
package app.ui;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ProgressShowConsumer implements Consumer<Object> {
    public final ViewerFragment host;

    public ProgressShowConsumer(ViewerFragment fragment) {
        host = fragment;
    }

    @Override
    public void accept(Object o) {
        Disposable disposable = (Disposable) o;
        if (disposable != null && !disposable.isDisposed()) {
            if (host.progressDialog != null) {
                host.progressDialog.show();
            }
        }
    }
}
