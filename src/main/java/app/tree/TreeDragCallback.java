/*
 * Lets a flat list of tree rows be reordered by dragging, and re-parents the dragged node in the
 * tree to match. Each onMove step toggles an expanded dragged node through the adapter and diffs
 * the list against a cloned snapshot. It then detaches the node from its parent and attaches it
 * under the nearest expanded row whose visible descendants cover the target. Finally it indents
 * the row, swaps the two list entries and notifies the adapter. fromPosition and toPosition
 * persist across steps until clearView resets them, and the adapter's pendingFrom and expandFlag
 * are set here for commitDrag to use.
 */
package app.tree;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.itemtouch.ItemTouchViewHolder;

import java.util.ArrayList;
import java.util.Collections;

public class TreeDragCallback extends ItemTouchHelper.SimpleCallback {

    /**
     * Positions of the latest onMove step; NO_POSITION on both means no move since the last
     * clearView, which decides whether clearView commits.
     */
    public int fromPosition;
    public int toPosition;

    public TreeAdapter adapter;

    public TreeDragCallback(TreeAdapter adapter) {
        // Dragging is allowed in all four directions; zero swipe flags disable swiping.
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0);
        this.adapter = adapter;
        fromPosition = RecyclerView.NO_POSITION;
        toPosition = RecyclerView.NO_POSITION;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        fromPosition = source.getAdapterPosition();
        toPosition = target.getAdapterPosition();

        TreeNode currentNode = adapter.nodes.get(fromPosition);
        boolean isExpand = currentNode.expanded;
        // onMove fires once per adjacent step, so only the first source position of the gesture is
        // recorded here.
        if (adapter.pendingFrom == RecyclerView.NO_POSITION)
            adapter.pendingFrom = fromPosition;

        if (isExpand) {
            adapter.expandFlag = true;

            // 对比前后的变更
            ArrayList<TreeNode> originalTree = new ArrayList<>();
            // The snapshot holds clones made before the toggle so TreeDiffCallback can compare old
            // and new lists; a clone shares the children list and parent but keeps its own
            // expanded flag, and if cloning fails the live node is used instead.
            for (TreeNode cur : adapter.nodes)
                try {
                    TreeNode duplicate = cur.clone();
                    originalTree.add(duplicate);
                } catch (CloneNotSupportedException e) {
                    originalTree.add(cur);
                }
            adapter.toggleNode(currentNode, true);
            TreeDiffCallback diffCallback = new TreeDiffCallback(adapter, originalTree);
            DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(adapter);

        }

        // Detaches the node from its old parent and redraws the parent row so it no longer shows
        // the child.
        TreeNode parent = currentNode.parent;
        if (parent != null) {
            parent.children.remove(currentNode);

            int index = adapter.nodes.indexOf(parent);
            adapter.refreshRow(index);
            currentNode.parent = null;
        }


        // 对于源节点正在展开的目标节点，需要插入在父节点之下的。

        if (toPosition != 0) {
            // 只要存在父节点，那么就属于更新父节点的内容。

            // 向上扫描节点，选择出离当前节点的父节点最近的一个
            for (int i = toPosition; i >= 0; i--) {
                // Scanning upward, the first expanded row whose descendant range covers the target
                // becomes the new parent; e.g. an expanded row at 2 with 3 descendants covers
                // 3..5, so toPosition 4 gives realIndex 1.
                TreeNode check = adapter.nodes.get(i);
                if (check.expanded) {
                    int start = adapter.nodes.indexOf(check);
                    int offset = adapter.countDescendants(check);

                    if (toPosition > start && toPosition <= start + offset) {
                        // 找到了父节点
                        int realIndex = toPosition - start - 1; // 计算出子元素的索引

                        // 将当前节点保存至新的父节点中。
                        if (check.children == null)
                            check.children = new ArrayList<TreeNode>();

                        // An index past the end of the children list appends instead of inserting.
                        if (realIndex >= check.children.size())
                            check.children.add(currentNode);
                        else
                            check.children.add(realIndex, currentNode); // 插入父节点的某个位置。

                        currentNode.parent = check;
                        break;
                    }
                }
            }
        }


        // When moving downward and not onto the last row, the row below the target is used for
        // indentation; otherwise the target row itself is used.
        if (toPosition > fromPosition && toPosition != adapter.nodes.size() - 1)
            // 此时原来 toPosition 的项目已经被向上填充。
            adapter.indentRow(source, toPosition + 1);
        else
            adapter.indentRow(source, toPosition);

        // Swapping the two entries and notifying a single move keeps the flat list and the
        // RecyclerView in step for one-step moves.
        Collections.swap(adapter.nodes, fromPosition, toPosition);
        adapter.notifyItemMoved(fromPosition, toPosition);

        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Long-press does not start a drag, so the drag has to be started some other way.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // We only want the active item to change
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE && viewHolder != null) {
            // Going idle commits the drag using the last target position.
            adapter.commitDrag(toPosition);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setAlpha(1.0f);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
        // Commits only if at least one move happened, then clears both positions for the next
        // gesture.
        if (fromPosition != RecyclerView.NO_POSITION && toPosition != RecyclerView.NO_POSITION)
            adapter.commitDrag(toPosition);
        toPosition = fromPosition = RecyclerView.NO_POSITION;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);

    }
}
