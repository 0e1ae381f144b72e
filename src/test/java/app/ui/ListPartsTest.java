package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.pdfcomp.pdfcompressor.MainActivity;
import com.soldebex.pdf.PDFNet;

import app.annot.search.AnnotItem;
import app.annot.search.AnnotSortOrder;
import app.annot.search.AnnotSortViewModel;
import app.ui.grid.GridSpacingItemDecoration;
import viewer.widget.selection.SelectionAdapter;
import viewer.widget.selection.SelectionManager;

/**
 * Covers the selection manager, grid spacing, the annotation sort model and the bookmarks dialog.
 * Each test sets up only the parts it uses.
 */
@RunWith(RobolectricTestRunner.class)
public class ListPartsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Item ids are the char codes of the first letters, so every item needs a distinct first
     * letter. The selectedIds keys can then be read back as those letters.
     */
    static class Adapter extends SelectionAdapter<String, RecyclerView.ViewHolder> {
        final List<String> items = new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e", "f"));

        Adapter() { setHasStableIds(true); }

        @Override public long getItemId(int position) { return items.get(position).charAt(0); }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = new View(parent.getContext());
            // A fixed 30px size lets all rows fit in the 300px layout, so
            // findViewHolderForAdapterPosition finds a holder for every position.
            view.setLayoutParams(new RecyclerView.LayoutParams(30, 30));
            return new RecyclerView.ViewHolder(view) {};
        }

        public int getItemCount() { return items.size(); }
    }

    private final RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
    private final Adapter adapter = new Adapter();
    private final SelectionManager manager = new SelectionManager();

    /**
     * Mode 1 is what the single-choice test passes and 2 what the multiple-choice tests pass. The
     * data observer must be registered so the manager sees inserts, removals and moves.
     */
    private void manage(int mode) {
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        // With no animator, a change is applied at once and is not held back until an animation
        // runs.
        list.setItemAnimator(null);
        list.setAdapter(adapter);
        adapter.selectionTracker = manager;
        adapter.registerAdapterDataObserver(manager.dataObserver);
        manager.setRecyclerView(list);
        manager.setSelectionMode(mode);
    }

    /**
     * Measures and lays out at exactly 300x300 so view holders are bound. Without it,
     * findViewHolderForAdapterPosition returns null.
     */
    private void layout() {
        int spec = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        list.measure(spec, spec);
        list.layout(0, 0, 300, 300);
    }

    /**
     * Returns the selected positions run together, so "13" means positions 1 and 3 and "" means
     * none. This reads correctly only while positions stay single digits.
     */
    private String selected() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) if (manager.isSelected(i)) out.append(i);
        return out.toString();
    }

    @Test
    public void tappedBookmarksAreSelectedShownActivatedCountedInTheTitleAndFollowOpenedRows() throws Exception {
        // Set for this test only. The finally puts it back to false even when an assertion fails.
        PDFNet.a = true;
        try {
            BookmarkDialog dialog = ViewerTestSupport.openBookmarks(Robolectric.buildActivity(MainActivity.class).setup().get(),
                    tmp.newFile("book.pdf"));
            RecyclerView bookmarks = dialog.adapter.recyclerView;
            // Rows are One 0, One.a 1, One.b 2, Two 3 and Three 4. Tapping One.a twice leaves it
            // unselected, so only Three stays selected.
            for (int position : new int[]{1, 4, 1}) { // One.a, Three, One.a again
                bookmarks.findViewHolderForAdapterPosition(position).itemView.performClick();
            }
            bookmarks.findViewHolderForAdapterPosition(3).itemView.performLongClick(); // opens Two above Three
            // Lets the opening of Two run. Two.a becomes row 4 and pushes Three to row 5, and
            // Three's selection must move with it.
            ShadowLooper.idleMainLooper();
            assertEquals("Three", ((TextView) bookmarks.findViewHolderForAdapterPosition(5).itemView).getText().toString());
            assertTrue(bookmarks.findViewHolderForAdapterPosition(5).itemView.isActivated());
            assertFalse(bookmarks.findViewHolderForAdapterPosition(1).itemView.isActivated());
            assertEquals("1 selected", shadowOf((AlertDialog) dialog.getDialog()).getTitle().toString());
        } finally {
            PDFNet.a = false;
        }
    }

    @Test
    public void singleChoiceKeepsOnlyTheLastSelected() {
        // Selecting 4 drops 1. Deselecting 2, which was never selected, changes nothing.
        manage(1);
        manager.setSelected(1, true);
        manager.setSelected(4, true);
        manager.setSelected(2, false);
        assertEquals("4", selected());
        manager.setSelected(4, false);
        assertEquals("", selected());
    }

    @Test
    public void multipleChoiceCountsRealChangesOnly() {
        manage(2);
        manager.setSelected(1, true);
        manager.setSelected(3, true);
        // Selecting an already selected row again must not raise the count, so it stays 2 and not
        // 3.
        manager.setSelected(3, true);
        assertEquals("13 2", selected() + " " + manager.selectedCount);
        manager.setSelected(1, false);
        assertEquals("3 1", selected() + " " + manager.selectedCount);
    }

    @Test
    public void selectedIdsHoldOnlySelectedItemsAsRowsAreInsertedAndMoved() {
        manage(2);
        manager.setSelected(1, true);
        manager.setSelected(3, true);
        // The observer is expected to drop b's entry and leave x out. Only d's id ('d') may
        // remain.
        manager.setSelected(1, false); // b leaves an unselected entry behind
        adapter.items.add(0, "x");
        adapter.notifyItemInserted(0);
        adapter.items.add(1, adapter.items.remove(0)); // x, not selected, moves down a row
        adapter.notifyItemMoved(0, 1);
        StringBuilder ids = new StringBuilder();
        // selectedIds is keyed by stable id, and casting a key back to char gives the item's
        // letter.
        for (int i = 0; i < manager.selectedIds.size(); i++) ids.append((char) manager.selectedIds.keyAt(i));
        assertEquals("d", ids.toString());
    }

    @Test
    public void selectionsFollowInsertedRemovedAndMovedItems() {
        manage(2);
        manager.setSelected(1, true);
        manager.setSelected(3, true);
        adapter.items.addAll(1, Arrays.asList("x", "y"));
        adapter.notifyItemRangeInserted(1, 2);
        assertEquals("35", selected());
        adapter.items.subList(2, 4).clear();
        adapter.notifyItemRangeRemoved(2, 2);
        assertEquals("3", selected());
        // Moves are only notified and the item list is not reordered. The selection follows the
        // notifications alone: 3→0 gives 0, 1→4 leaves 0 alone, and 0→1 gives 1.
        adapter.notifyItemMoved(3, 0);
        assertEquals("0", selected());
        adapter.notifyItemMoved(1, 4);
        assertEquals("0", selected());
        adapter.notifyItemMoved(0, 1);
        assertEquals("1", selected());
    }

    @Test
    public void gridSpacesColumnsEvenlyAndOnlyTheFirstRowGetsTopSpace() {
        list.setLayoutManager(new GridLayoutManager(list.getContext(), 3));
        list.setAdapter(adapter);
        // The decoration is never added to the list. getItemOffsets is called on it directly.
        GridSpacingItemDecoration spacing = new GridSpacingItemDecoration(3, 12, true);
        layout();
        // Offsets are left top right bottom. With 3 columns and spacing 12, left is 12 - col*4 and
        // right is (col+1)*4, so every column gets 16 in all. Only row 0 gets top 12, and bottom
        // is always 12.
        String[] expected = {"12 12 4 12", "8 12 8 12", "4 12 12 12", "12 0 4 12", "8 0 8 12", "4 0 12 12"};
        for (int i = 0; i < 6; i++) {
            Rect out = new Rect();
            spacing.getItemOffsets(out, list.findViewHolderForAdapterPosition(i).itemView, list, new RecyclerView.State());
            assertEquals(expected[i], out.left + " " + out.top + " " + out.right + " " + out.bottom);
        }
    }

    @Test
    public void sortOrderChoosesTheComparator() {
        AnnotSortViewModel model = new ViewModelProvider(new ViewModelStore(),
                new AnnotSortViewModel.SortOwner(AnnotSortOrder.ASCENDING)).get(AnnotSortViewModel.class);
        // The comparator itself does not matter. The new objects exist only so assertSame can tell
        // which one was picked.
        model.ascending = Comparator.comparing(Object::hashCode);
        model.descending = model.ascending.reversed();
        assertSame(model.ascending, model.selectComparator());
        model.sortOrder.setValue(AnnotSortOrder.DESCENDING);
        assertSame(model.descending, model.selectComparator());
        // Null, and any value that is not ASCENDING, selects the descending comparator.
        model.sortOrder.setValue(null);
        assertSame(model.descending, model.selectComparator());
        model.sortOrder.setValue(new AnnotItem() {});
        assertSame(model.descending, model.selectComparator());
    }
}
