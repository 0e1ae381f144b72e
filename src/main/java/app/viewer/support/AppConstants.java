package app.viewer.support;

import android.content.Context;
import android.content.res.Configuration;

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

    /**
     * True on large screens and bigger.
     */
    public static boolean isLargeLayout(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True when the screen is now at least 600dp wide (tablets, most phones in landscape).
     */
    public static boolean isWideLayout(Context context) {
        return context.getResources().getConfiguration().screenWidthDp >= 600;
    }
}
