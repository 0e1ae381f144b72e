package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Bookmark;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.tools.R;

import java.util.ArrayList;
import java.util.List;

import app.tree.TreeAdapter;
import app.tree.TreeDragCallback;
import app.tree.TreeNode;
import app.viewer.support.ErrorReporter;
import app.viewer.tree.BookmarkInfo;
import app.viewer.tree.BookmarkNodes;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import viewer.widget.selection.SelectionClickListener;
import viewer.widget.selection.SelectionManager;

/**
 * The bookmarks of the viewer's document (its parent fragment) as a tree, loaded by
 * BookmarkLoader. A tap selects or deselects a bookmark (selectionManager, multiple choice), a long
 * tap opens or closes one with children, and a bookmark dragged by its handle moves in the tree
 * (TreeDragCallback: the list only, not the document's outline); Delete removes the selected
 * bookmarks from the document and the list.
 */
public class BookmarkDialog extends DialogFragment
        implements SelectionClickListener.ClickCallback, SelectionClickListener.LongClickCallback {
    public static final String TAG = "BookmarkDialog";

    public PDFViewCtrl pdfViewCtrl;
    public TreeAdapter adapter;
    /** The selected bookmarks while Delete removes them, read from selectionManager. */
    public final List<TreeNode> selectedNodes = new ArrayList<>();
    public final SelectionManager selectionManager = new SelectionManager();
    public ItemTouchHelper itemTouchHelper;
    public boolean modified;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        pdfViewCtrl = ((ViewerFragment) requireParentFragment()).pdfViewCtrl;
        final RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        // a changed row keeps its holder, so a drag goes on after TreeDragCallback redraws the dragged row
        ((SimpleItemAnimator) list.getItemAnimator()).setSupportsChangeAnimations(false);
        ArrayList<Bookmark> bookmarks = new ArrayList<>();
        boolean locked = false;
        // locked records whether the lock was taken, so finally unlocks only a lock this method
        // holds.
        try {
            pdfViewCtrl.docLockRead();
            locked = true;
            // Only the top-level bookmarks are read here; children are read when a bookmark is
            // opened.
            bookmarks = BookmarkNodes.siblings(pdfViewCtrl.getDoc().getFirstBookmark());
        } catch (PDFNetException e) {
            ErrorReporter.getInstance().reportException(e);
        } finally {
            if (locked) {
                pdfViewCtrl.docUnlockRead();
            }
        }
        SelectionClickListener clicks = new SelectionClickListener();
        clicks.clickCallback = this;
        clicks.longClickCallback = this;
        clicks.setRecyclerView(list);
        // adapter, selection and drag are wired only when the roots arrive; until then the list
        // shows nothing and taps reach no adapter.
        Observable.create(new BookmarkLoader(this, bookmarks)).subscribe(new Consumer<List<TreeNode<BookmarkInfo>>>() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public void accept(List<TreeNode<BookmarkInfo>> roots) {
                // Raw cast: TreeAdapter takes plain TreeNodes.
                adapter = new TreeAdapter((List) roots) {
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        final RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
                        final TextView row = (TextView) holder.itemView;
                        // the handle at the row's start: TreeDragCallback leaves the long press to opening
                        row.setCompoundDrawablesRelativeWithIntrinsicBounds(android.R.drawable.ic_menu_sort_by_size, 0, 0, 0);
                        row.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Only a press that starts within the start padding, where the
                                // handle drawable sits, starts a drag. Any other touch returns
                                // false and goes on to the click listeners.
                                if (event.getActionMasked() != MotionEvent.ACTION_DOWN || event.getX() >= row.getTotalPaddingStart()) {
                                    return false;
                                }
                                itemTouchHelper.startDrag(holder);
                                return true;
                            }
                        });
                        return holder;
                    }
                };
                // The observer is told of every row that toggleNode inserts or removes.
                adapter.selectionTracker = selectionManager;
                adapter.registerAdapterDataObserver(selectionManager.dataObserver);
                list.setAdapter(adapter);
                selectionManager.setRecyclerView(list);
                selectionManager.setSelectionMode(AbsListView.CHOICE_MODE_MULTIPLE);
                itemTouchHelper = new ItemTouchHelper(new TreeDragCallback(adapter));
                itemTouchHelper.attachToRecyclerView(list);
            }
        });
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.bookmarks_title)
                .setView(list)
                .setPositiveButton(R.string.bookmarks_delete, new BookmarkSortDeleteListener(this))
                .setNegativeButton(R.string.bookmarks_close, new EmptyClickListener(this))
                .create();
    }

    /** A tap selects or deselects the bookmark. */
    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        // Flips the tapped row between selected and deselected.
        selectionManager.setSelected(position, !selectionManager.isSelected(position));
        refreshSelection();
    }

    /** A long tap opens or closes a bookmark with children. */
    @Override
    public boolean onItemLongClick(RecyclerView parent, View view, int position, long id) {
        // A leaf returns false, so its long click is left unconsumed.
        return toggleExpanded(adapter.nodes.get(position));
    }

    /** Opens or closes a node with children, loading them first when a placeholder stands for them. */
    @SuppressWarnings("unchecked")
    boolean toggleExpanded(TreeNode node) {
        if (node.isLeaf()) {
            return false;
        }
        // A first child with no bookmark is a placeholder. The real children are read under the
        // document's read lock and replace it before the toggle.
        if (((BookmarkInfo) ((TreeNode) node.children.get(0)).content).bookmark == null) {
            boolean locked = false;
            try {
                pdfViewCtrl.docLockRead();
                locked = true;
                node.setChildren(BookmarkNodes.loadChildren(pdfViewCtrl, ((BookmarkInfo) node.content).bookmark));
            } catch (PDFNetException e) {
                ErrorReporter.getInstance().reportException(e);
                // On a read failure the long click is consumed but nothing opens.
                return true;
            } finally {
                if (locked) {
                    pdfViewCtrl.docUnlockRead();
                }
            }
        }
        adapter.toggleNode(node, false);
        return true;
    }

    /** A deletion changed the document: the viewer saves it back when it pauses. */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only a deletion sets modified; a drag alone does not mark the document for saving.
        if (modified) {
            ((ViewerState) requireParentFragment()).needsSave = true;
        }
    }

    /** Shows the number of selected bookmarks in the title. */
    public void refreshSelection() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Zero selected shows the plain title; otherwise the title carries the count.
            dialog.setTitle(selectionManager.selectedCount == 0 ? getString(R.string.bookmarks_title)
                    : getString(R.string.bookmarks_selected, selectionManager.selectedCount));
        }
    }
}
