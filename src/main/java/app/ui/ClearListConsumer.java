package app.ui;

/**
 * Empties the pending annotation items on each emission.
 */
public class ClearListConsumer implements e.a.s.b_2 {
    public final AnnotationDialog host;

    public ClearListConsumer(AnnotationDialog annotationDialog) {
        host = annotationDialog;
    }

    @Override
    public void accept(Object o) {
        host.pendingItems.clear();
    }
}
