package app.viewer.support;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shared helpers of the viewer.
 */
public class AppConstants {

    /**
     * Redraws every item of the adapter; a null adapter is skipped.
     */
    public static void notifyAdapterChanged(RecyclerView.Adapter adapter) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws the item at position; a null adapter is skipped.
     */
    public static void notifyAdapterItemChanged(RecyclerView.Adapter adapter, int position) {
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }
}
