/*
 * Dialog confirm handler that deletes the selected bookmarks from the document and from the
 * bookmark list. It gathers the checked list positions into the dialog's selectedNodes and sorts
 * them by adapter index. It walks them from last to first, skipping any node whose direct parent
 * is also selected. Each remaining node is deleted in the document under a document lock and then
 * removed from the adapter. Finally it clears the selection and refreshes the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Bookmark;
import com.soldebex.pdf.PDFDoc;

import java.util.Collections;
import java.util.Comparator;

import app.viewer.doc.NativeDoc;
import app.viewer.support.AppConstants;
import app.viewer.support.ErrorReporter;
import app.viewer.tree.BookmarkInfo;
import app.tree.TreeNode;

public class BookmarkSortDeleteListener implements DialogInterface.OnClickListener {
    public final BookmarkDialog host;

    public BookmarkSortDeleteListener(BookmarkDialog bookmarkDialog) {
        host = bookmarkDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BookmarkDialog bookmarkDialog = host;
        // The dialog is marked modified even when no position is checked.
        bookmarkDialog.modified = true;
        SparseBooleanArray selected = bookmarkDialog.selectionManager.getSelectedPositions();
        for (int i = 0; i < selected.size(); i++) {
            if (selected.valueAt(i)) {
                // Only positions whose value is true are taken, because a SparseBooleanArray can
                // also hold unchecked entries.
                bookmarkDialog.selectedNodes.add(host.adapter.items.get(selected.keyAt(i)));
            }
        }

        // order the selection by list position so nodes are removed from the end
        Collections.sort(
                bookmarkDialog.selectedNodes,
                new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        TreeNode node1 = (TreeNode) o1;
                        TreeNode node2 = (TreeNode) o2;
                        // The indexes are looked up in the adapter list as it stands before any
                        // removal, using a linear search per comparison.
                        int index1 = host.adapter.items.indexOf(node1);
                        int index2 = host.adapter.items.indexOf(node2);
                        return Integer.valueOf(index1).compareTo(index2);
                    }
                });

        for (int i = bookmarkDialog.selectedNodes.size() - 1; i >= 0; i--) {
            TreeNode current = bookmarkDialog.selectedNodes.get(i);
            TreeNode parent = current.parent;
            // Example: positions 2 and 5 are selected and node 5 is a child of node 2. Node 5 is
            // skipped because its parent is selected. Node 2 is then deleted and removed. Only the
            // direct parent is checked, not higher ancestors.
            if (parent == null || !bookmarkDialog.selectedNodes.contains(parent)) {
                BookmarkInfo currBookmarkInfo = (BookmarkInfo) current.content;
                NativeDoc doc = currBookmarkInfo.doc;
                // Nodes with a null doc or null bookmark, such as loader placeholders, are removed
                // from the adapter without any document call.
                if (doc != null) {
                    if (currBookmarkInfo.bookmark != null) {
                        boolean locked = false;
                        try {
                            PDFDoc.Lock(doc.handle);
                            locked = true;
                            Bookmark.Delete(currBookmarkInfo.bookmark.a);
                        } catch (PDFNetException e) {
                            // the node is still removed from the list below
                            ErrorReporter.getInstance().sendException(e);
                        } finally {
                            if (locked) {
                                AppConstants.unlockDoc(currBookmarkInfo.doc);
                            }
                        }
                    }
                }
                host.adapter.removeNode(current);
            }
        }
        bookmarkDialog.selectedNodes.clear();
        bookmarkDialog.selectionManager.clearSelection();

        // selectedNodes was just cleared, so the adapter's selected count is set to 0.
        host.adapter.selectedCount = host.selectedNodes.size();
        host.refreshSelection();
        host.adapter.notifyDataSetChanged();
    }
}
