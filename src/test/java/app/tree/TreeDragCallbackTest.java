package app.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pdfcomp.pdfcompressor.MainActivity;
import com.soldebex.pdf.PDFNet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.ui.BookmarkDialog;
import app.ui.ViewerTestSupport;

/**
 * Drags by the handle in the viewer's bookmarks dialog: One (open: One.a, One.b), Two (closed: Two.a),
 * Three. No drag goes above the list's top: ItemTouchHelper's edge scroll then posts itself on
 * every frame, which Robolectric's clock never gets past.
 */
@RunWith(RobolectricTestRunner.class)
public class TreeDragCallbackTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Each removal the adapter announces is recorded as "start+count", e.g. "1+2" for two rows
     * from position 1.
     */
    final List<String> removed = new ArrayList<>();
    TreeAdapter adapter;
    RecyclerView list;
    TreeNode one, oneA, oneB, two;

    void show() throws Exception {
        PDFNet.a = true;
        BookmarkDialog dialog = ViewerTestSupport.openBookmarks(Robolectric.buildActivity(MainActivity.class).setup().get(),
                tmp.newFile("book.pdf"));
        adapter = dialog.adapter;
        list = adapter.recyclerView;
        one = adapter.nodes.get(0);
        oneA = adapter.nodes.get(1);
        oneB = adapter.nodes.get(2);
        two = adapter.nodes.get(3);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeRemoved(int start, int count) { removed.add(start + "+" + count); }
        });
    }

    @After
    public void tearDown() {
        // PDFNet.a is a static field, so it is put back after every test to keep it out of the
        // next.
        PDFNet.a = false;
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // Each event is followed by 100 ms of main-looper time so ItemTouchHelper's posted work
        // runs before the next event.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Presses the handle of row from and moves the finger onto row to, lifting it there when drop. */
    void drag(int from, int to, boolean drop) {
        View held = list.findViewHolderForAdapterPosition(from).itemView;
        // x is the middle of the row's start padding, where the handle sits; y is the row's
        // vertical centre.
        float x = ((TextView) held).getTotalPaddingStart() / 2f, y = (held.getTop() + held.getBottom()) / 2f;
        float dy = list.findViewHolderForAdapterPosition(to).itemView.getTop() - held.getTop();
        dy += Math.signum(dy) * 4; // a little past the target's edge, where ItemTouchHelper swaps
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The move comes in four equal steps, e.g. dy = 44 moves the finger 11, 22, 33 and 44
        // pixels, so it arrives as a drag rather than a jump.
        for (int step = 1; step <= 4; step++)
            touch(MotionEvent.ACTION_MOVE, x, y + dy * step / 4);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the rows' animations end
        if (drop)
            drop();
    }

    void drop() {
        touch(MotionEvent.ACTION_UP, 0, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    String rows() {
        StringBuilder rows = new StringBuilder();
        // Only the children on screen are read, so collapsed rows are absent and the order is the
        // on-screen order.
        for (int i = 0; i < list.getChildCount(); i++)
            rows.append(((TextView) list.getChildAt(i)).getText()).append(' ');
        return rows.toString().trim();
    }

    @Test
    public void draggingANodeUpUnderAnExpandedNodeReparentsIt() throws Exception {
        show();
        drag(3, 2, true); // Two onto One.b
        assertSame(one, two.parent);
        // Two lands between One.a and One.b among One's children.
        assertEquals(Arrays.asList(oneA, two, oneB), one.children);
        assertEquals("One One.a Two One.b Three", rows());
    }

    @Test
    public void draggingAChildPastItsParentsRowsMakesItARoot() throws Exception {
        show();
        drag(2, 3, true); // One.b onto Two
        assertNull(oneB.parent);
        // One.b leaves One's children, keeping its place on screen as a root.
        assertEquals(Arrays.asList(oneA), one.children);
        assertEquals("One One.a Two One.b Three", rows());
    }

    @Test
    public void anExpandedNodeIsCollapsedThroughTheDiffAndCarriesItsSubtree() throws Exception {
        show();
        drag(0, 1, false); // One onto One.a, still held
        // the diff told the list of One's two child rows going; One cannot land among its own children
        assertEquals(Arrays.asList("1+2"), removed);
        assertEquals("Two One Three", rows());
        drop();
        assertEquals("Two One One.a One.b Three", rows());
        assertSame(one, oneA.parent);
        assertNull(one.parent);
        // After the drop the adapter holds no pending source position.
        assertEquals(-1, adapter.pendingFrom);
    }
}
