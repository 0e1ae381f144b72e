/*
 * Wraps a document inside an Android Storage Access Framework tree and caches its display name,
 * size and MIME type, which it reads from the provider with a ContentResolver query. A root node
 * is built from a tree URI and a child from its parent plus a document URI, so every node shares
 * the root's treeUri and derives its documentUri from the parent's. findFile walks from this node
 * to a target document by stripping this node's document ID from the target's ID. It then resolves
 * each path segment with findChild, which keeps a candidate child only if exists confirms it.
 * exists depends on the mimeType that loadMetadata fills in, so metadata must be loaded before any
 * existence check.
 */
package app.document;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import java.util.Objects;

import app.viewer.support.AppConstants;
import app.viewer.support.ErrorReporter;
import app.viewer.support.ViewerUtils;

/**
 * A document inside a Storage Access Framework tree, with metadata read from its provider.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TreeDocument implements Cloneable {

    public Context context;
    public TreeDocument parent;
    public Uri treeUri, documentUri;
    /**
     * Stays -1, meaning unknown, until loadMetadata reads a row; it remains -1 if the query fails
     * or returns nothing.
     */
    public long size = -1;
    public String name, mimeType;

    /**
     * Sets only the context; the URIs, name and MIME type stay null until the caller assigns them.
     */
    public TreeDocument(Context context) {
        this.context = context;
    }

    public TreeDocument(Context context, TreeDocument parent, Uri documentUri) {
        this.context = context;
        this.parent = parent;
        // With a parent, the new document's ID is placed under the parent's documentUri so it
        // stays within the same tree; without one, the argument is taken as a tree URI and its
        // root document ID becomes documentUri.
        if (parent != null) {
            this.documentUri = DocumentsContract.buildDocumentUriUsingTree(parent.documentUri,
                    DocumentsContract.getDocumentId(documentUri));
            this.treeUri = parent.treeUri;
        } else {
            this.documentUri = DocumentsContract.buildDocumentUriUsingTree(documentUri,
                    DocumentsContract.getTreeDocumentId(documentUri));
            this.treeUri = documentUri;
        }
        // Metadata is loaded eagerly so that exists can rely on mimeType right away.
        loadMetadata();
    }

    public boolean exists() {
        final Context context = this.context;
        final Uri documentUri = this.documentUri;
        // A null mimeType means loadMetadata found no row or failed, so the document counts as
        // absent without a second query.
        if (mimeType == null) {
            return false;
        }
        Cursor cursor = null;
        boolean exists = false;
        try {
            // For a document URI, a query for just the ID column that returns at least one row
            // means the document exists; any other URI goes to AppConstants.uriExists.
            if (DocumentsContract.isDocumentUri(context, documentUri)) {
                final ContentResolver resolver = AppConstants.getResolver(context);
                if (resolver == null) {
                    return false;
                }
                cursor = resolver.query(documentUri, new String[]{
                        DocumentsContract.Document.COLUMN_DOCUMENT_ID
                }, null, null, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
                    exists = true;
                }
            } else {
                exists = AppConstants.uriExists(context, documentUri);
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // An exception anywhere above leaves exists false, and the finally block closes the cursor
        // either way.
        return exists;
    }

    public void loadMetadata() {
        ContentResolver resolver = AppConstants.getResolver(context);
        if (resolver == null) {
            return;
        }
        Cursor cursor = null;
        try {
            // A null projection fetches all columns. All four column indexes are looked up before
            // any field is set, so a missing column throws into the catch and leaves name, size
            // and mimeType unchanged.
            cursor = resolver.query(documentUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
                int dcolumn = cursor.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
                int mcolumn = cursor.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_LAST_MODIFIED);
                int scolumn = cursor.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_SIZE);
                int tcolumn = cursor.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_MIME_TYPE);
                this.name = cursor.getString(dcolumn);
                long lastModified = cursor.getLong(mcolumn);
                this.size = cursor.getLong(scolumn);
                this.mimeType = cursor.getString(tcolumn);
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public TreeDocument findChild(String find) {
        Uri uri = this.documentUri;
        TreeDocument child = null;
        // For example, a document URI decoding to ID vol:Music with find "a b" gets "%2F" plus
        // "a%20b" appended, giving ID vol:Music/a b. When the decoded URI ends with ":", as at a
        // volume root, no separator is added.
        Uri cUri = Uri.parse(uri + (Uri.decode(uri.toString()).endsWith(":") ? "" : "%2F") + Uri.encode(find));
        try {
            // The constructor queries metadata and exists confirms it; a missing child yields
            // null, and exceptions are reported rather than thrown.
            TreeDocument treeDocument = new TreeDocument(context, this, cUri);
            if (treeDocument.exists()) {
                child = treeDocument;
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
        return child;
    }

    public TreeDocument findFile(Uri fUri) {
        Uri tUri = this.documentUri;
        String treePath = "", docPath = "";
        try {
            // Either ID stays empty if its URI is not a document URI, and an empty tree ID is a
            // prefix of every target ID.
            treePath = DocumentsContract.getDocumentId(tUri);
        } catch (IllegalArgumentException e) {
        }
        try {
            docPath = DocumentsContract.getDocumentId(fUri);
        } catch (IllegalArgumentException e) {
        }
        if (!docPath.startsWith(treePath)) {
            return null;
        }
        docPath = docPath.substring(treePath.length());
        // A sibling whose name only begins with the tree folder's name lies outside the tree.
        if (!docPath.isEmpty() && !docPath.startsWith("/") && !treePath.isEmpty() && !treePath.endsWith(":")) {
            return null;
        }
        // An empty remainder means the target is this document itself.
        if (AppConstants.isEmpty(docPath)) {
            return this;
        }
        // For example, a tree ID vol:Music and a target vol:Music/a/b.mp3 leave "/a/b.mp3", which
        // is trimmed here to "a/b.mp3" and then resolved as "a" followed by "b.mp3".
        if (docPath.startsWith("/")) {
            docPath = docPath.substring(1);
        }
        if (docPath.endsWith("/")) {
            docPath = docPath.substring(0, docPath.length() - 1);
        }
        TreeDocument tdocument = this, foundDoc = null;
        // Each found segment becomes the base for the next one; the break on a missing segment
        // leaves foundDoc null, so a partial match returns null.
        for (String find : docPath.split("/")) {
            foundDoc = tdocument.findChild(find);
            if (foundDoc == null) {
                break;
            }
            tdocument = foundDoc;
        }
        return foundDoc;
    }

    /**
     * Object.clone copies the fields one by one, so the clone shares the same context, parent and
     * URI objects; if CloneNotSupportedException is thrown, null is returned.
     */
    @Override
    public Object clone() {
        Object clone = null;
        try {
            clone = super.clone();
        } catch (CloneNotSupportedException ignored) {
        }
        return clone;
    }

    /**
     * Two documents match when their MIME types are equal, with both null counting as equal, and
     * their document URI strings are identical; name, size and parent are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj instanceof TreeDocument) {
            final TreeDocument fDoc = (TreeDocument) obj;
            return Objects.equals(this.mimeType, fDoc.mimeType) &&
                    this.documentUri.toString().equals(fDoc.documentUri.toString());
        }
        return false;
    }

}
