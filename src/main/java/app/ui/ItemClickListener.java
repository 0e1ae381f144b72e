/*
 * Forwards each item click from an adapter view, with all four arguments, to AnnotationList's
 * static handleItemClick along with the owning list.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

public class ItemClickListener implements AdapterView.OnItemClickListener {
    public final AnnotationList owner;

    public ItemClickListener(AnnotationList annotationList) {
        owner = annotationList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AnnotationList.handleItemClick(owner, parent, view, position, id);
    }
}
