package app.tree;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.itemtouch.ItemTouchViewHolder;
import viewer.widget.selection.SelectionAdapter;

/**
 * Adapter of a tree of TreeNodes. nodes holds the visible rows: each root followed by the rows of
 * its expanded descendants. A node without a parent is a root, placed among the roots by its row.
 * A row shows its node's content, indented by its depth, tinted while selected and faded while dragged.
 */
public class TreeAdapter extends SelectionAdapter<TreeNode, RecyclerView.ViewHolder> {

    /**
     * Rows in display order; every position the adapter reports indexes this list.
     */
    public final List<TreeNode> nodes = new ArrayList<>();
    /** The same rows, under the name BookmarkSortDeleteListener reads. */
    public final List<TreeNode> items = nodes;

    /** Row where the drag under way began; -1 when no drag is under way. */
    public int pendingFrom = RecyclerView.NO_POSITION;

    /** Set when the dragged node was expanded and was collapsed for the drag. */
    public boolean expandFlag;

    /** The number of nodes the owner has selected. */
    public int selectedCount;

    public TreeAdapter(List<TreeNode> roots) {
        addRows(roots, nodes);
    }

    /** Adds each node and the rows of its expanded descendants to rows. */
    private static void addRows(List<TreeNode> children, List<TreeNode> rows) {
        // A null children list adds no rows.
        if (children == null)
            return;
        for (TreeNode child : children) {
            rows.add(child);
            if (child.expanded)
                addRows(child.children, rows);
        }
    }

    /** The number of rows the node's expanded descendants take below it. */
    public int countDescendants(TreeNode node) {
        // Walks the subtree anew each call; only expanded subtrees add rows.
        List<TreeNode> rows = new ArrayList<>();
        addRows(node.children, rows);
        return rows.size();
    }

    /**
     * Expands a collapsed node or collapses an expanded one, adding or removing the rows of its
     * descendants. When quiet, the caller tells the list of the change itself.
     */
    public void toggleNode(TreeNode node, boolean quiet) {
        // The node must be a visible row. The descendant rows are gathered before the flip; they
        // depend only on the children's states, so the count is the same for both branches.
        int index = nodes.indexOf(node);
        List<TreeNode> rows = new ArrayList<>();
        addRows(node.children, rows);
        // Taken as true when the node is now expanded, matching the check of node.expanded below.
        if (node.toggleExpanded())
            nodes.addAll(index + 1, rows);
        else
            nodes.subList(index + 1, index + 1 + rows.size()).clear();
        if (quiet)
            return;
        if (node.expanded)
            notifyItemRangeInserted(index + 1, rows.size());
        else
            notifyItemRangeRemoved(index + 1, rows.size());
        // The toggled row itself is rebound to show its new state.
        notifyItemChanged(index);
    }

    /**
     * Takes the node out of its parent's children and removes its row with the rows of its
     * expanded descendants. The caller tells the list of the change.
     */
    public void removeNode(TreeNode node) {
        // The children list is edited first; countDescendants below still sees the node's own
        // children.
        if (node.parent != null)
            node.parent.children.remove(node);
        int index = nodes.indexOf(node);
        // -1 when the node is hidden under a collapsed ancestor: then only the tree changes, not
        // the rows.
        if (index >= 0)
            nodes.subList(index, index + 1 + (node.expanded ? countDescendants(node) : 0)).clear();
    }

    /** Refreshes the row at index after a child was taken out of its node. */
    public void refreshRow(int index) {
        notifyItemChanged(index);
    }

    /** Indents the holder's row to the depth of the node at position. */
    public void indentRow(RecyclerView.ViewHolder holder, int position) {
        View row = holder.itemView;
        // 16 dp per level. Example: density 2 gives 32 px, so depth 3 starts at 96 px.
        int indent = Math.round(16 * row.getResources().getDisplayMetrics().density);
        row.setPaddingRelative(nodes.get(position).getDepth() * indent, row.getPaddingTop(),
                row.getPaddingEnd(), row.getPaddingBottom());
    }

    /**
     * Ends the drag dropped at position: a node collapsed for the drag is expanded again, else its
     * row is rebound to show its new depth.
     */
    public void commitDrag(int position) {
        // Cleared first, so the rows toggleNode changes are not taken for a drag under way.
        pendingFrom = RecyclerView.NO_POSITION;
        if (expandFlag) {
            expandFlag = false;
            // Expanding again inserts its descendant rows below its new row and notifies the list.
            toggleNode(nodes.get(position), false);
        } else {
            notifyItemChanged(position);
        }
    }

    /** A row that TreeDragCallback fades while it is dragged (clearView shows it fully again). */
    public static class RowHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        public RowHolder(View row) {
            super(row);
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.5f);
        }

        @Override
        public void onItemClear() {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        StateListDrawable background = new StateListDrawable();
        // Only the activated state has a drawable; other states show no background.
        background.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(0xFFB3D4FC));
        row.setBackground(background);
        return new RowHolder(row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ((TextView) holder.itemView).setText(String.valueOf(nodes.get(position).content));
        indentRow(holder, position);
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }
}
