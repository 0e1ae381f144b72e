/*
 * RxJava consumer that empties the annotation dialog's pending item list, whatever value it
 * receives.
 */
package app.ui;

import io.reactivex.functions.Consumer;

public class ClearListConsumer implements Consumer {
    public final AnnotationDialog host;

    public ClearListConsumer(AnnotationDialog annotationDialog) {
        host = annotationDialog;
    }

    @Override
    public void accept(Object o) {
        host.pendingItems.clear();
    }
}
