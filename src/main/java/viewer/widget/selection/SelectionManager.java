/*
 * Tracks which RecyclerView rows are selected under the none, single or multiple choice modes and
 * tells the adapter which rows to redraw through AppConstants helpers. setRecyclerView must come
 * before setSelectionMode or setSelected, since both read the view's adapter; the id map is
 * created only if that adapter has stable ids when a mode is set. SelectionAdapter reads
 * isSelected while binding, and dataObserver shifts entries only once registered on the adapter.
 */
package viewer.widget.selection;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.collection.LongSparseArray;

import app.viewer.support.AppConstants;

/**
 * Keeps selected positions, plus selected ids when the adapter has stable ids. Both must be
 * shifted on adapter changes, which dataObserver does.
 */
public class SelectionManager implements SelectionTracker {

    public RecyclerView recyclerView;
    public SparseBooleanArray selectedPositions;
    /**
     * Item id to position, for true entries only; null unless the adapter had stable ids when a
     * mode was set.
     */
    public LongSparseArray<Integer> selectedIds;
    /**
     * Kept by setSelected and clearSelection; the adapter change handlers leave it untouched.
     */
    public int selectedCount;

    // 0: none, 1: single choice, 2: multiple choice
    public int selectionMode = AbsListView.CHOICE_MODE_NONE;

    public SelectionManager() {}

    public void setSelectionMode(int selectionMode) {
        if (this.selectionMode == selectionMode) return;
        this.selectionMode = selectionMode;
        // Switching to none keeps the stored arrays, so isSelected reports false until a mode is
        // set again, and then the old selections count again.
        if (this.selectionMode == AbsListView.CHOICE_MODE_NONE) return;
        if (this.selectedPositions == null) this.selectedPositions = new SparseBooleanArray();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (this.selectedIds == null && adapter != null && adapter.hasStableIds()) {
            this.selectedIds = new LongSparseArray<>();
        }
    }

    public void setSelected(int position, boolean selected) {
        if (selectionMode == AbsListView.CHOICE_MODE_NONE || recyclerView.getAdapter() == null) return;

        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        if (selectionMode == AbsListView.CHOICE_MODE_MULTIPLE) {
            // Holds the previous state, not whether anything changed; a missing key reads as
            // false.
            boolean changed = selectedPositions.get(position);
            selectedPositions.put(position, selected);
            if (selectedIds != null && adapter.hasStableIds()) {
                final long id = adapter.getItemId(position);
                if (selected) {
                    selectedIds.put(id, position);
                } else {
                    selectedIds.remove(id);
                }
            }
            // Repeating the current state, say selecting an already selected row 3, stores it
            // again but changes neither the count nor the views.
            if (changed == selected) return;
            selectedCount += selected ? 1 : -1;
            // Right-to-left layouts refresh every row instead of just this one.
            if (recyclerView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                AppConstants.notifyAdapterChanged(adapter);
            } else {
                AppConstants.notifyAdapterItemChanged(adapter, position);
            }
        } else {
            // Any mode other than multiple lands here; a previous selection is only looked up in
            // single mode and only when exactly one entry is stored.
            int prevSelection = RecyclerView.NO_POSITION;
            if (selectionMode == AbsListView.CHOICE_MODE_SINGLE && selectedPositions != null) {
                if (selectedPositions.size() == 1) {
                    prevSelection = selectedPositions.keyAt(0);
                }
            }
            // 1. Clear all selected items when an item is selected or the selected item is deselected
            // 2. Set selected item (if possible)
            // 3. Un-highlight previous selected item if different
            // 4. Highlight selected item

            boolean replenishIds = selectedIds != null && adapter.hasStableIds();
            // Deselecting a row that is not selected clears nothing.
            if (selected || isSelected(position)) {
                selectedPositions.clear();
                if (replenishIds) selectedIds.clear();
            }
            if (selected) {
                selectedPositions.put(position, true);
                if (replenishIds) selectedIds.put(adapter.getItemId(position), position);
                selectedCount = 1;
            } else if (selectedPositions.size() == 0 || !selectedPositions.valueAt(0)) {
                selectedCount = 0;
            }

            // Redraw previously selected item to be unselected
            if (prevSelection != RecyclerView.NO_POSITION && prevSelection != position) {
                AppConstants.notifyAdapterItemChanged(adapter, prevSelection);
            }
            // Example: with row 2 selected, setSelected(5, true) clears it, stores 5, sets the
            // count to 1 and redraws rows 2 and 5.
            AppConstants.notifyAdapterItemChanged(adapter, position);
        }
    }

    public boolean isSelected(int position) {
        if (selectionMode == AbsListView.CHOICE_MODE_NONE || selectedPositions == null) return false;
        return selectedPositions.get(position);
    }

    public RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (selectedPositions == null) return;
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            SparseBooleanArray newSelectedPositions = new SparseBooleanArray();
            LongSparseArray<Integer> newSelectedIds = null;
            if (selectedIds != null && adapter != null && adapter.hasStableIds()) {
                newSelectedIds = new LongSparseArray<>();
            }
            for (int i = 0; i < selectedPositions.size(); i++) {
                int pos = selectedPositions.keyAt(i);
                // Entries at or after the insertion point move down by the count: {1, 4} with 2
                // items inserted at 3 becomes {1, 6}.
                if (pos >= positionStart) pos += itemCount;
                newSelectedPositions.put(pos, selectedPositions.valueAt(i));
                if (newSelectedIds != null && selectedPositions.valueAt(i)) {
                    // Ids are read from the adapter at the new positions, so the adapter must
                    // already hold the new data; only true entries get an id.
                    newSelectedIds.put(adapter.getItemId(pos), pos);
                }
            }
            selectedPositions = newSelectedPositions;
            if (newSelectedIds != null) selectedIds = newSelectedIds;
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (selectedPositions == null) return;
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            boolean replenishIds = selectedIds != null && adapter != null && adapter.hasStableIds();

            // selections in the moved range follow the moved items
            final SparseBooleanArray selectionToMove = new SparseBooleanArray();
            for (int i = fromPosition; i < fromPosition + itemCount; i++) {
                // Keyed by target position and including false entries, so unselected moved rows
                // are written back as unselected.
                selectionToMove.put(i - fromPosition + toPosition, selectedPositions.get(i));
            }

            // shift selections between fromPosition to toPosition correspondingly
            onItemRangeRemoved(fromPosition, itemCount);
            // Removing then reinserting the range shifts all other entries: moving one row from 0
            // to 3 with {0, 5} selected gives {4} after removal, {5} after insertion, and {3, 5}
            // once 3 is written back.
            onItemRangeInserted(toPosition, itemCount);

            // update selections in moved range
            for (int i = 0; i < selectionToMove.size(); i++) {
                final int pos = selectionToMove.keyAt(i);
                selectedPositions.put(pos, selectionToMove.valueAt(i));
                if (replenishIds && selectionToMove.valueAt(i)) {
                    selectedIds.put(adapter.getItemId(pos), pos);
                }
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (selectedPositions == null) return;
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            SparseBooleanArray newSelectedPositions = new SparseBooleanArray();
            LongSparseArray<Integer> newSelectedIds = null;
            if (selectedIds != null && adapter != null && adapter.hasStableIds()) {
                newSelectedIds = new LongSparseArray<>();
            }
            for (int i = 0; i < selectedPositions.size(); i++) {
                int pos = selectedPositions.keyAt(i);
                // Entries inside the removed range are dropped and later ones move up: {1, 4, 7}
                // with 2 items removed at 3 becomes {1, 5}.
                if (pos >= positionStart && pos < positionStart + itemCount) continue;
                if (pos >= positionStart + itemCount) pos -= itemCount;
                newSelectedPositions.put(pos, selectedPositions.valueAt(i));
                if (newSelectedIds != null && selectedPositions.valueAt(i)) {
                    newSelectedIds.put(adapter.getItemId(pos), pos);
                }
            }
            selectedPositions = newSelectedPositions;
            if (newSelectedIds != null) selectedIds = newSelectedIds;
        }
    };

    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) return;
        // Selections are cleared and the old view's adapter is notified before switching.
        if (this.recyclerView != null) clearSelection();
        this.recyclerView = recyclerView;
    }

    public void clearSelection() {
        if (selectedPositions != null) selectedPositions.clear();
        if (selectedIds != null) selectedIds.clear();
        selectedCount = 0;
        // Requires recyclerView to be set, since its adapter is read here.
        AppConstants.notifyAdapterChanged(recyclerView.getAdapter());
    }

    public SparseBooleanArray getSelectedPositions() {
        // Returns the stored array itself, not a copy, or null when no mode is set; inserts, moves
        // and removals swap in a new array, so a reference held across them stops following
        // changes.
        return selectionMode != AbsListView.CHOICE_MODE_NONE ? selectedPositions : null;
    }
}
