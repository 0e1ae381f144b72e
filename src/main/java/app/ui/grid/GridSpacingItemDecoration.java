/*
 * Gives each grid cell left and right insets that split the spacing across columns, top spacing
 * for the first row only, and bottom spacing for every row. The column is the adapter position
 * modulo the configured span count, so each item is taken to span one column.
 */
package app.ui.grid;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    public int spanCount;
    public int spacing;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A zero or negative span count would break the modulo and division below, so no offsets
        // are applied.
        if (this.spanCount <= 0) {
            outRect.setEmpty();
            return;
        }

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int spanCount;
        int position = parent.getChildAdapterPosition(view);
        int column;
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            spanCount = this.spanCount;
            // Only the default lookup is expected: its span index is the position modulo the span count.
            GridLayoutManager.DefaultSpanSizeLookup defaultLookup = (GridLayoutManager.DefaultSpanSizeLookup) spanSizeLookup;
            Objects.requireNonNull(defaultLookup);
            column = position % spanCount;
            Objects.requireNonNull(gridLayoutManager.getSpanSizeLookup());
        } else {
            spanCount = this.spanCount;
            column = position % spanCount;
        }

        int spacing = this.spacing;
        spanCount = this.spanCount;
        // Example with spacing 12 and span count 3: column 0 gets left 12 and right 4, column 1
        // gets 8 and 8, column 2 gets 4 and 12. Each gap between neighbours then sums to 12,
        // matching the outer edges.
        outRect.left = spacing - column * spacing / spanCount;

        column = column + 1;
        outRect.right = column * spacing / spanCount;
        // Positions below the span count make up the first row.
        if (position < this.spanCount) {
            outRect.top = spacing;
        } else {
            outRect.top = 0;
        }
        outRect.bottom = spacing;
    }
}
