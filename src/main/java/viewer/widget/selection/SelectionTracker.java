/*
 * Marker type with no methods; SelectionAdapter casts it to SelectionManager.
 */
package viewer.widget.selection;

import androidx.recyclerview.widget.RecyclerView;

public interface SelectionTracker<VH extends RecyclerView.ViewHolder> {}
