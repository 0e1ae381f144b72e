package app.tree;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * Compares rows kept before a change (clones, which share their content) with the adapter's rows
 * now: the same content is the same row, and a changed expanded flag changes the row.
 */
public class TreeDiffCallback extends DiffUtil.Callback {

    public final TreeAdapter adapter;
    public final List<TreeNode> oldNodes;

    public TreeDiffCallback(TreeAdapter adapter, List<TreeNode> oldNodes) {
        this.adapter = adapter;
        this.oldNodes = oldNodes;
    }

    @Override
    public int getOldListSize() {
        return oldNodes.size();
    }

    @Override
    public int getNewListSize() {
        return adapter.nodes.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        // Compared by reference: a clone shares its content with its original, so the two match.
        return oldNodes.get(oldPosition).content == adapter.nodes.get(newPosition).content;
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        // Only the expanded flag is compared; a row that changed only in depth counts as
        // unchanged.
        return oldNodes.get(oldPosition).expanded == adapter.nodes.get(newPosition).expanded;
    }
}
