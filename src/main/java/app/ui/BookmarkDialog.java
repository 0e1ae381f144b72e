package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Bookmark;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.tools.R;

import java.util.ArrayList;
import java.util.List;

import app.tree.TreeAdapter;
import app.tree.TreeNode;
import app.viewer.support.ErrorReporter;
import app.viewer.tree.BookmarkInfo;
import app.viewer.tree.BookmarkNodes;
import io.reactivex.Observable;

/**
 * The bookmarks of the viewer's document (its parent fragment) as a tree, loaded by
 * BookmarkLoader. A tap selects or deselects a bookmark, a long tap opens or closes one with
 * children; Delete removes the selected bookmarks from the document and the list.
 */
public class BookmarkDialog extends DialogFragment {
    public static final String TAG = "BookmarkDialog";

    public PDFViewCtrl pdfViewCtrl;
    public TreeAdapter adapter;
    public final List<TreeNode> selectedNodes = new ArrayList<>();
    public boolean modified;

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        pdfViewCtrl = ((ViewerFragment) requireParentFragment()).pdfViewCtrl;
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        ArrayList<Bookmark> bookmarks = new ArrayList<>();
        boolean locked = false;
        try {
            pdfViewCtrl.a0();
            locked = true;
            bookmarks = BookmarkNodes.siblings(pdfViewCtrl.getDoc().getFirstBookmark());
        } catch (PDFNetException e) {
            ErrorReporter.getInstance().reportException(e);
        } finally {
            if (locked) {
                pdfViewCtrl.e0();
            }
        }
        Observable.create(new BookmarkLoader(this, bookmarks)).subscribe(roots -> {
            adapter = new TreeAdapter((List) roots) {
                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    super.onBindViewHolder(holder, position);
                    TreeNode node = nodes.get(position);
                    holder.itemView.setBackgroundColor(selectedNodes.contains(node) ? 0xFFB3D4FC : 0);
                    holder.itemView.setOnClickListener(v -> toggleSelected(node));
                    holder.itemView.setOnLongClickListener(v -> toggleExpanded(node));
                }
            };
            list.setAdapter(adapter);
        });
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.bookmarks_title)
                .setView(list)
                .setPositiveButton(R.string.bookmarks_delete, new BookmarkSortDeleteListener(this))
                .setNegativeButton(R.string.bookmarks_close, new EmptyClickListener(this))
                .create();
    }

    void toggleSelected(TreeNode node) {
        if (!selectedNodes.remove(node)) {
            selectedNodes.add(node);
        }
        adapter.selectedCount = selectedNodes.size();
        refreshSelection();
        adapter.notifyDataSetChanged();
    }

    /** Opens or closes a node with children, loading them first when a placeholder stands for them. */
    @SuppressWarnings("unchecked")
    boolean toggleExpanded(TreeNode node) {
        if (node.isLeaf()) {
            return false;
        }
        if (((BookmarkInfo) ((TreeNode) node.children.get(0)).content).bookmark == null) {
            boolean locked = false;
            try {
                pdfViewCtrl.a0();
                locked = true;
                node.setChildren(BookmarkNodes.loadChildren(pdfViewCtrl, ((BookmarkInfo) node.content).bookmark));
            } catch (PDFNetException e) {
                ErrorReporter.getInstance().reportException(e);
                return true;
            } finally {
                if (locked) {
                    pdfViewCtrl.e0();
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
        if (modified) {
            ((ViewerState) requireParentFragment()).needsSave = true;
        }
    }

    /** Shows the number of selected bookmarks in the title. */
    public void refreshSelection() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setTitle(selectedNodes.isEmpty() ? getString(R.string.bookmarks_title)
                    : getString(R.string.bookmarks_selected, selectedNodes.size()));
        }
    }
}
