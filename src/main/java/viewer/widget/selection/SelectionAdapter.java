/*
 * Base adapter that mirrors a selection onto each bound row: when a tracker is present it is cast
 * to SelectionManager and the row is checked or activated to match isSelected. It also keeps the
 * RecyclerView it is attached to.
 */
package viewer.widget.selection;

import android.view.View;
import android.widget.Checkable;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SelectionAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public RecyclerView recyclerView;
    public SelectionTracker selectionTracker;

    public SelectionAdapter() { selectionTracker = null; }

    public SelectionAdapter(SelectionTracker selectionTracker) {
        this.selectionTracker = selectionTracker;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Subclasses overriding onBindViewHolder must call this to keep selection shown; a tracker
        // that is not a SelectionManager fails the cast.
        if (selectionTracker != null) {
            SelectionManager selectionManager = (SelectionManager) selectionTracker;
            View view = holder.itemView;
            if (view instanceof Checkable) {
                ((Checkable) view).setChecked(selectionManager.isSelected(position));
            } else {
                view.setActivated(selectionManager.isSelected(position));
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The view is kept here and cleared again by onDetachedFromRecyclerView.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

}
