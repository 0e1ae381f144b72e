package app.tree;

import androidx.recyclerview.widget.RecyclerView;

import b.q.c.c_2;
import b.q.c.n;
import b.q.c.r;

import app.itemtouch.b_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Drag handler over the flattened rows in adapter.nodes. Each move re-links the dragged node under
 * the expanded node whose rows cover the target, then swaps the two rows. A value of -1 in
 * fromPosition or toPosition means no move has been recorded since the last reset.
 */
public class TreeDragCallback extends r.g_2 {

    public int fromPosition;
    public int toPosition;

    public TreeAdapter adapter;

    public TreeDragCallback(TreeAdapter adapter) {
        // 51: up, down, start and end
        super(51, 0);
        this.adapter = adapter;
        fromPosition = -1;
        toPosition = -1;
    }

    @Override
    public boolean k(RecyclerView recyclerView, RecyclerView.b0 source, RecyclerView.b0 target) {
        fromPosition = source.f();
        toPosition = target.f();

        // The node is read before any list change, so fromPosition still refers to the rows as
        // they were when this move began.
        TreeNode currentNode = adapter.nodes.get(fromPosition);
        boolean isExpand = currentNode.expanded;
        // Only the first move of a drag sets pendingFrom; later moves leave it alone while it is
        // not -1.
        if (adapter.pendingFrom == -1)
            adapter.pendingFrom = fromPosition;

        // For an expanded node, the rows before toggleNode are kept as a snapshot so the
        // difference to the new rows can be dispatched below.
        if (isExpand) {
            adapter.expandFlag = true;

            // 对比前后的变更
            ArrayList<TreeNode> originalTree = new ArrayList<>();
            for (Object cur : adapter.nodes)
                try {
                    // The clone shares the children list and parent and copies only the expanded
                    // flag, so the snapshot keeps the flag as it was before toggleNode.
                    TreeNode duplicate = ((TreeNode) cur).clone();
                    originalTree.add(duplicate);
                } catch (CloneNotSupportedException e) {
                    originalTree.add((TreeNode) cur);
                }
            adapter.toggleNode(currentNode, true);
            TreeDiffCallback diffCallback = new TreeDiffCallback(adapter, originalTree);

            int oldSize = originalTree.size();
            int newSize = diffCallback.adapter.nodes.size();
            List<n.f_2> snakes = new ArrayList<>();
            // instead of a recursive implementation, we keep our own stack to avoid potential stack
            // overflow exceptions
            final List<n.e_2> stack = new ArrayList<>();

            stack.add(new n.e_2(0, oldSize, 0, newSize));

            // The k-line arrays are indexed as max + k. For example, old 5 and new 3 give max 10
            // and arrays of 20, which covers k from -10 to 9.
            final int max = oldSize + newSize + Math.abs(oldSize - newSize);
            // allocate forward and backward k-lines. K lines are diagonal lines in the matrix.
            // These arrays lines keep the max reachable position for each k-line.
            final int[] forward = new int[max * 2];
            final int[] backward = new int[max * 2];
            // We pool the ranges to avoid allocations for each recursive call.
            final List<n.e_2> rangePool = new ArrayList<>();
            while (!stack.isEmpty()) {
                final n.e_2 range = stack.remove(stack.size() - 1);
                // find the middle snake of the range, or null if one side is empty
                n.f_2 snake;
                findSnake:
                {
                    final int oldLength = range.b - range.a;
                    final int newLength = range.d - range.c;
                    if (oldLength < 1 || newLength < 1) {
                        snake = null;
                        break findSnake;
                    }
                    final int delta = oldLength - newLength;
                    // This rounds half the combined length up: 5 and 3 give 4, and 4 and 3 give 4.
                    // The two passes must meet within this many steps.
                    final int dLimit = (oldLength + newLength + 1) / 2;
                    // Only the window this range can touch is reset. Backward lines are centred on
                    // delta, so their window is shifted by it and starts at oldLength.
                    Arrays.fill(forward, max - dLimit - 1, max + dLimit + 1, 0);
                    Arrays.fill(backward, max - dLimit - 1 + delta, max + dLimit + 1 + delta, oldLength);
                    // With an odd delta an overlap can first appear in the forward pass, and with
                    // an even delta in the backward pass, so each pass checks only in its own
                    // case.
                    final boolean checkInFwd = delta % 2 != 0;
                    for (int d = 0; d <= dLimit; d++) {
                        // forward pass
                        for (int k = -d; k <= d; k += 2) {
                            int x;
                            boolean removal;
                            // Take the further-reaching neighbour line. Coming from k + 1 keeps x,
                            // and coming from k - 1 advances x by one, which is recorded as
                            // removal.
                            if (k == -d || (k != d && forward[max + k - 1] < forward[max + k + 1])) {
                                x = forward[max + k + 1];
                                removal = false;
                            } else {
                                x = forward[max + k - 1] + 1;
                                removal = true;
                            }
                            int y = x - k;
                            // Extend along the diagonal while diffCallback.b holds for the pair.
                            while (x < oldLength && y < newLength && diffCallback.b(range.a + x, range.c + y)) {
                                x++;
                                y++;
                            }
                            forward[max + k] = x;
                            if (checkInFwd && k >= delta - d + 1 && k <= delta + d - 1
                                    && forward[max + k] >= backward[max + k]) {
                                snake = new n.f_2();
                                snake.a = backward[max + k];
                                snake.b = snake.a - k;
                                // The diagonal length is the gap between the forward and backward
                                // x on the same line.
                                snake.c = forward[max + k] - backward[max + k];
                                snake.d = removal;
                                snake.e = false;
                                break findSnake;
                            }
                        }
                        // backward pass
                        for (int k = -d; k <= d; k += 2) {
                            final int backwardK = k + delta;
                            int x;
                            boolean removal;
                            if (backwardK == d + delta || (backwardK != -d + delta
                                    && backward[max + backwardK - 1] < backward[max + backwardK + 1])) {
                                x = backward[max + backwardK - 1];
                                removal = false;
                            } else {
                                x = backward[max + backwardK + 1] - 1;
                                removal = true;
                            }
                            int y = x - backwardK;
                            while (x > 0 && y > 0 && diffCallback.b(range.a + x - 1, range.c + y - 1)) {
                                x--;
                                y--;
                            }
                            backward[max + backwardK] = x;
                            if (!checkInFwd && backwardK >= -d && backwardK <= d
                                    && forward[max + backwardK] >= backward[max + backwardK]) {
                                snake = new n.f_2();
                                snake.a = backward[max + backwardK];
                                snake.b = snake.a - backwardK;
                                snake.c = forward[max + backwardK] - backward[max + backwardK];
                                snake.d = removal;
                                snake.e = true;
                                break findSnake;
                            }
                        }
                    }
                    // Reached only if no overlap was found within dLimit.
                    throw new IllegalStateException("DiffUtil hit an unexpected case while trying to calculate the optimal path. Please make sure your data is not changing during the diff calculation.");
                }
                if (snake != null) {
                    // if it has a diagonal, save it
                    if (snake.c > 0) {
                        snakes.add(snake);
                    }
                    // offset the snake to convert its coordinates from the Range's area to global
                    snake.a += range.a;
                    snake.b += range.c;
                    final n.e_2 left;
                    if (rangePool.isEmpty()) {
                        left = new n.e_2();
                    } else {
                        left = rangePool.remove(rangePool.size() - 1);
                    }
                    left.a = range.a;
                    left.c = range.c;
                    // A forward result excludes the single removed or inserted item that led into
                    // its diagonal, since that step is already accounted for.
                    if (snake.e) {
                        left.b = snake.a;
                        left.d = snake.b;
                    } else {
                        if (snake.d) {
                            left.b = snake.a - 1;
                            left.d = snake.b;
                        } else {
                            left.b = snake.a;
                            left.d = snake.b - 1;
                        }
                    }
                    // Left is pushed first, so right is popped and split first. The snakes list is
                    // therefore not in position order until it is sorted.
                    stack.add(left);
                    // re-use range for right
                    //noinspection UnnecessaryLocalVariable
                    final n.e_2 right = range;
                    if (snake.e) {
                        if (snake.d) {
                            right.a = snake.a + snake.c + 1;
                            right.c = snake.b + snake.c;
                        } else {
                            right.a = snake.a + snake.c;
                            right.c = snake.b + snake.c + 1;
                        }
                    } else {
                        right.a = snake.a + snake.c;
                        right.c = snake.b + snake.c;
                    }
                    stack.add(right);
                } else {
                    rangePool.add(range);
                }
            }

            // sort snakes
            Collections.sort(snakes, n.a);

            n.c_2 result = new n.c_2(diffCallback, snakes, forward, backward, true);

            b.q.c.b_2 updateCallback2 = new b.q.c.b_2(adapter);
            c_2 batchingCallback;
            // Casting through Object lets the instanceof check compile whatever the declared types
            // are.
            if ((Object) updateCallback2 instanceof c_2) {
                batchingCallback = (c_2) (Object) updateCallback2;
            } else {
                batchingCallback = new c_2(updateCallback2);

            }
            // for removals, we compose it in 2 steps, first fix the offsets while removing, then
            // re-insert at the right location.

            // these are add operations that are converted to moves. We track their positions until their
            // respective update operations are processed.
            final List<n.d_2> postponedUpdates = new ArrayList<>();
            int posOld = result.e;
            int posNew = result.f;
            // Walking snakes from the last one backwards means each dispatched operation only
            // touches positions after those still to be dispatched, so earlier indices stay valid.
            for (int snakeIndex = result.a.size() - 1; snakeIndex >= 0; snakeIndex--) {
                final n.f_2 snake = result.a.get(snakeIndex);
                final int snakeSize = snake.c;
                final int endX = snake.a + snakeSize;
                final int endY = snake.b + snakeSize;
                if (endX < posOld) {
                    // dispatch removals
                    if (!result.g) {
                        batchingCallback.a(endX, posOld - endX);
                    } else {
                        // look at the exact positions, walking backwards
                        for (int i = posOld - 1; i >= endX; i--) {
                            // The low five bits select the case and the bits above them hold the
                            // partner position.
                            final int status = result.b[i] & 0x1f;
                            switch (status) {
                                case 0:
                                    batchingCallback.a(i, 1);
                                    for (n.d_2 update1 : postponedUpdates) {
                                        // One row removed at i moves every postponed position down
                                        // by one.
                                        update1.b--;
                                    }
                                    break;
                                case 4:
                                case 8:
                                    final int pos = result.b[i] >> 5;
                                    final n.d_2 update = n.c_2.b(postponedUpdates, pos, false);
                                    batchingCallback.b(i, update.b - 1);
                                    if (status == 4) {
                                        batchingCallback.d(update.b - 1, 1, result.d.c(i, pos));
                                    }
                                    break;
                                case 16:
                                    postponedUpdates.add(new n.d_2(i, i, true));
                                    break;
                                default:
                                    throw new IllegalStateException("unknown flag for pos " + i + " "
                                            + Long.toBinaryString(status));
                            }
                        }
                    }
                }

                if (endY < posNew) {
                    // dispatch additions
                    if (!result.g) {
                        // Insertions go at endX because positions refer to the list as already
                        // changed behind this point.
                        batchingCallback.c(endX, posNew - endY);
                    } else {
                        for (int i = posNew - 1; i >= endY; i--) {
                            final int status = result.c[i] & 0x1f;
                            switch (status) {
                                case 0:
                                    batchingCallback.c(endX, 1);
                                    for (n.d_2 update1 : postponedUpdates) {
                                        update1.b++;
                                    }
                                    break;
                                case 4:
                                case 8:
                                    final int pos = result.c[i] >> 5;
                                    final n.d_2 update = n.c_2.b(
                                            postponedUpdates, pos, true);
                                    // the item was moved from that position
                                    batchingCallback.b(update.b, endX);
                                    if (status == 4) {
                                        batchingCallback.d(endX, 1, result.d.c(pos, i));
                                    }
                                    break;
                                case 16:
                                    postponedUpdates.add(new n.d_2(i, endX, false));
                                    break;
                                default:
                                    throw new IllegalStateException("unknown flag for pos " + i + " "
                                            + Long.toBinaryString(status));
                            }
                        }
                    }
                }
                // now dispatch updates for the diagonal points with the same visitor
                for (int i = snakeSize - 1; i >= 0; i--) {
                    if ((result.b[snake.a + i] & 0x1f) == 2) {
                        batchingCallback.d(snake.a + i, 1, result.d.c(snake.a + i, snake.b + i));
                    }
                }
                // The next region to dispatch ends where this snake starts.
                posOld = snake.a;
                posNew = snake.b;
            }

            // This is called only after every operation above has been handed to batchingCallback.
            batchingCallback.e();

        }

        // The node is detached here. If no covering expanded node is found below, it stays without
        // a parent.
        TreeNode parent = currentNode.parent;
        if (parent != null) {
            parent.children.remove(currentNode);

            int index = adapter.nodes.indexOf(parent);
            adapter.removeNodeAt(index);
            currentNode.parent = null;
        }


        // 对于源节点正在展开的目标节点，需要插入在父节点之下的。

        if (toPosition != 0) {
            // 只要存在父节点，那么就属于更新父节点的内容。

            // 向上扫描节点，选择出离当前节点的父节点最近的一个
            for (int i = toPosition; i >= 0; i--) {
                // Scans upward from the target. The first expanded node whose descendant rows
                // include toPosition becomes the new parent. For example, start 3 with 4
                // descendants covers rows 4 to 7, so toPosition 5 gives realIndex 1.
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

                        // An index past the end appends rather than throwing.
                        if (realIndex >= check.children.size())
                            check.children.add(currentNode);
                        else
                            check.children.add(realIndex, currentNode); // 插入父节点的某个位置。

                        currentNode.parent = check;
                        currentNode.parent = check;
                        // Stop at the nearest covering node, not at an outer ancestor.
                        break;
                    }
                }
            }
        }


        if (toPosition > fromPosition && toPosition != adapter.nodes.size() - 1)
            // 此时原来 toPosition 的项目已经被向上填充。
            adapter.updateHolderPosition(source, toPosition + 1);
        else
            adapter.updateHolderPosition(source, toPosition);

        // Both positions are the ones captured at the start of this call.
        Collections.swap(adapter.nodes, fromPosition, toPosition);
        adapter.a.c(fromPosition, toPosition);

        // Every move is accepted.
        return true;
    }

    @Override
    public void n(RecyclerView.b0 viewHolder, int direction) {
    }

    @Override
    public boolean g() {
        return false;
    }

    @Override
    public boolean h() {
        return false;
    }

    @Override
    public int e(RecyclerView recyclerView, RecyclerView.b0 viewHolder) {
        // These flags must match the ones passed to the constructor.
        return r.d_2.i(51, 0);
    }

    @Override
    public void m(RecyclerView.b0 viewHolder, int actionState) {
        // We only want the active item to change
        if (actionState != 0) {
            if (viewHolder instanceof b_2) {
                b_2 itemViewHolder = (b_2) viewHolder;
                itemViewHolder.b();
            }
        }

        if (actionState == 0 && viewHolder != null) {
            adapter.commitDrag(toPosition);
        }
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.b0 viewHolder) {
        super.a(recyclerView, viewHolder);
        viewHolder.c.setAlpha(1.0f);
        if (viewHolder instanceof b_2) {
            b_2 itemViewHolder = (b_2) viewHolder;
            itemViewHolder.a();
        }
        // Commits only if a move happened, then resets both positions so the next drag starts from
        // -1.
        if (fromPosition != -1 && toPosition != -1)
            adapter.commitDrag(toPosition);
        toPosition = fromPosition = -1;
    }

    @Override
    public void l(RecyclerView recyclerView, RecyclerView.b0 viewHolder, int fromPos, RecyclerView.b0 target, int toPos, int x, int y) {
        super.l(recyclerView, viewHolder, fromPos, target, toPos, x, y);

    }
}
