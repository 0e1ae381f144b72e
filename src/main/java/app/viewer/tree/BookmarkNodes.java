package app.viewer.tree;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Bookmark;
import com.soldebex.pdf.PDFViewCtrl;

import java.util.ArrayList;
import java.util.List;

import app.tree.TreeNode;

/**
 * Builds the nodes of the bookmark tree.
 */
public class BookmarkNodes {

    /** The bookmark and the siblings after it; empty for null. */
    public static ArrayList<Bookmark> siblings(Bookmark first) throws PDFNetException {
        ArrayList<Bookmark> list = new ArrayList<>();
        // Follows getNext until null, keeping the document's order.
        for (Bookmark b = first; b != null; b = b.getNext()) {
            list.add(b);
        }
        return list;
    }

    /**
     * One node per child of parent, built as BookmarkLoader builds the top level: an open child
     * gets its children loaded and is expanded, a closed one with children gets a placeholder
     * child. The caller holds the document's read lock.
     */
    public static List<TreeNode<BookmarkInfo>> loadChildren(PDFViewCtrl ctrl, Bookmark parent) throws PDFNetException {
        List<TreeNode<BookmarkInfo>> nodes = new ArrayList<>();
        for (Bookmark b : siblings(parent.getFirstChild())) {
            TreeNode<BookmarkInfo> node = new TreeNode<>(new BookmarkInfo(ctrl.getDoc(), b));
            if (b.f()) {
                if (b.g()) {
                    // This recurses into the open child, so its whole open subtree is built now,
                    // under the caller's read lock.
                    node.setChildren(loadChildren(ctrl, b));
                    node.expand();
                } else {
                    // The placeholder has neither document nor bookmark and stands for children
                    // not loaded yet.
                    node.addChild(new TreeNode<>(new BookmarkInfo(null, null)));
                }
            }
            nodes.add(node);
        }
        return nodes;
    }
}
