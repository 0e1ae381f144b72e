/*
 * Forwards long clicks to the owning annotation list. Its boolean result goes back to Android to
 * mark whether the long click was consumed.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

public class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final AnnotationList owner;

    public ItemLongClickListener(AnnotationList annotationList) {
        owner = annotationList;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return owner.handleItemLongClick(parent, view, position, id);
    }
}
