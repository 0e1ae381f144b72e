/*
 * Emits the top-level bookmark tree nodes for the bookmark dialog as one list. Each bookmark gets
 * its own read lock while its node is filled. Disposal is checked before each bookmark. When the
 * subscriber has been disposed, the loader completes without emitting a partial list.
 */
package app.ui;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Bookmark;

import java.util.ArrayList;
import java.util.List;

import app.viewer.tree.BookmarkInfo;
import app.viewer.tree.BookmarkNodes;
import app.tree.TreeNode;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class BookmarkLoader implements ObservableOnSubscribe<List<TreeNode<BookmarkInfo>>> {
    public final BookmarkDialog host;
    public final ArrayList bookmarks;

    public BookmarkLoader(BookmarkDialog bookmarkDialog, ArrayList bookmarkList) {
        host = bookmarkDialog;
        bookmarks = bookmarkList;
    }

    @Override
    public void subscribe(ObservableEmitter<List<TreeNode<BookmarkInfo>>> emitter) {
        List<TreeNode<BookmarkInfo>> result = new ArrayList<>();
        // The raw list is cast here, so any element that is not a Bookmark throws
        // ClassCastException during iteration.
        for (Bookmark b : (ArrayList<Bookmark>) bookmarks) {
            if (emitter.isDisposed()) {
                emitter.onComplete();
                return;
            }
            BookmarkInfo bookmarkInfo = new BookmarkInfo(host.pdfViewCtrl.getDoc(), b);
            TreeNode rootNode = new TreeNode(bookmarkInfo);
            boolean locked = false;
            try {
                host.pdfViewCtrl.docLockRead();
                locked = true;

                // When both b.f() and b.g() return true, the children are loaded now and the node
                // is expanded. When only b.f() returns true, one placeholder child with a null doc
                // and null bookmark is added instead.
                if (b.f()) {
                    if (b.g()) {
                        // load the child bookmarks
                        rootNode.setChildren(BookmarkNodes.loadChildren(host.pdfViewCtrl, b));
                        rootNode.expand();
                    } else {
                        BookmarkInfo emptyBookmarkInfo = new BookmarkInfo(null, null);
                        TreeNode<BookmarkInfo> emptyNode = new TreeNode<>(emptyBookmarkInfo);
                        rootNode.addChild(emptyNode);
                    }
                }

                // The node is added only when nothing above threw, so the result keeps document
                // order minus any skipped bookmarks.
                result.add(rootNode);
            } catch (PDFNetException e) {
                // a bookmark that cannot be read is left out of the result
            } finally {
                if (locked) {
                    host.pdfViewCtrl.docUnlockRead();
                }
            }
        }
        emitter.onNext(result);
    }
}
