/*
 * When run, only checks that the given adapter's toolbar is set, throwing NullPointerException if
 * it is null.
 */
package app.ui;

import java.util.Objects;

public class SearchFocusRunnable implements Runnable {
    public final SearchListenerAdapter holder;

    @Override
    public void run() {
        Objects.requireNonNull(this.holder.toolbar);
    }

    public SearchFocusRunnable(SearchListenerAdapter holder) {
        this.holder = holder;
    }

}
