package app.ui;

/**
 * Shows the progress dialog when a subscription starts and is not yet disposed.
 */
public class ProgressShowConsumer implements e.a.s.b_2 {
    public final ViewerFragment host;

    public ProgressShowConsumer(ViewerFragment fragment) {
        host = fragment;
    }

    @Override
    public void accept(Object o) {
        e.a.q.b_2 disposable = (e.a.q.b_2) o;
        if (disposable != null && !disposable.g()) {
            if (host.progressDialog != null) {
                host.progressDialog.show();
            }
        }
    }
}
