package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

/**
 * The rows of the annotation dialog's list, one per entry. A click goes to the entry's page and
 * closes the dialog; a long click shows the annotation's text.
 */
public class AnnotationList extends ArrayAdapter<AnnotList.Entry> {
    public final AnnotationDialog dialog;

    public AnnotationList(AnnotationDialog dialog) {
        // This layout shows each entry's toString.
        super(dialog.requireContext(), android.R.layout.simple_list_item_1);
        this.dialog = dialog;
    }

    public static void handleItemClick(AnnotationList owner, AdapterView<?> parent, View view, int position, long id) {
        AnnotList.Entry entry = owner.getItem(position);
        owner.dialog.pdfViewCtrl.goToPage(0, entry.pageNum, false);
        owner.dialog.dismiss();
    }

    /** Consumed only for an entry with text; a long click on one without is left to the list. */
    public boolean handleItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        AnnotList.Entry entry = getItem(position);
        // contents must not be null here.
        if (entry.contents.isEmpty()) {
            // Not consumed, so the list treats the long click as unhandled.
            return false;
        }
        Toast.makeText(getContext(), entry.contents, Toast.LENGTH_LONG).show();
        return true;
    }
}
