package app.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TreeDragCallbackTest {

    static class Item implements TreeContent {
        final String name;
        Item(String name) { this.name = name; }
        @Override public String toString() { return name; }
    }

    // A (expanded: A1, A2), C (collapsed: C1), D
    final TreeNode<Item> a = node("A"), a1 = node("A1"), a2 = node("A2"), c = node("C"), c1 = node("C1"), d = node("D");
    final List<String> removed = new ArrayList<>();
    TreeAdapter adapter;
    TreeDragCallback callback;
    final RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());

    static TreeNode<Item> node(String name) { return new TreeNode<>(new Item(name)); }

    void show() {
        a.addChild(a1).addChild(a2).expand();
        c.addChild(c1);
        adapter = new TreeAdapter(new ArrayList<TreeNode>(Arrays.asList(a, c, d)));
        callback = new TreeDragCallback(adapter);
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setItemAnimator(null);
        list.setAdapter(adapter);
        new ItemTouchHelper(callback).attachToRecyclerView(list);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeRemoved(int start, int count) { removed.add(start + "+" + count); }
        });
        layout();
    }

    // a layout pass also checks that the list was told of every change to the rows
    void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 2000);
    }

    /** Drags row from onto row to and drops it there, as ItemTouchHelper calls the callback. */
    void drag(int from, int to) {
        RecyclerView.ViewHolder held = list.findViewHolderForAdapterPosition(from);
        callback.onSelectedChanged(held, ItemTouchHelper.ACTION_STATE_DRAG);
        callback.onMove(list, held, list.findViewHolderForAdapterPosition(to));
        layout();
        callback.clearView(list, held);
        layout();
    }

    String rows() {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.append(((android.widget.TextView) list.getChildAt(i)).getText()).append(' ');
        return rows.toString().trim();
    }

    @Test
    public void draggingANodeUpUnderAnExpandedNodeReparentsIt() {
        show();
        drag(3, 2); // C onto A2
        assertSame(a, c.parent);
        assertEquals(Arrays.asList(a1, c, a2), a.children);
        assertEquals("A A1 C A2 D", rows());
    }

    @Test
    public void draggingAChildAboveItsParentMakesItARoot() {
        show();
        drag(1, 0); // A1 onto A
        assertNull(a1.parent);
        assertEquals(Arrays.asList(a2), a.children);
        assertEquals("A1 A A2 C D", rows());
    }

    @Test
    public void anExpandedNodeIsCollapsedThroughTheDiffAndCarriesItsSubtree() {
        show();
        RecyclerView.ViewHolder held = list.findViewHolderForAdapterPosition(0);
        callback.onMove(list, held, list.findViewHolderForAdapterPosition(1)); // A onto A1
        layout();
        // the diff told the list of A's two child rows going; A cannot land among its own children
        assertEquals(Arrays.asList("1+2"), removed);
        assertEquals("C A D", rows());
        callback.clearView(list, held);
        layout();
        assertEquals("C A A1 A2 D", rows());
        assertSame(a, a1.parent);
        assertNull(a.parent);
        assertEquals(-1, adapter.pendingFrom);
    }
}
