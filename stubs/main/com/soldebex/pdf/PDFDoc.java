package com.soldebex.pdf;

import com.soldebex.common.HandleTable;
import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.SDFDoc;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;

/**
 * Stand-in for the PDF SDK's document (the SDK cannot be had here), handing the work to PDFBox.
 * {@code a} is the document's handle.
 */
public class PDFDoc {
    public final long a;
    private final PDDocument document;
    private String path = "";
    private final ReentrantLock lock = new ReentrantLock();

    public PDFDoc() throws PDFNetException {
        PDFNet.checkInitialized("PDFDoc()");
        this.document = new PDDocument();
        this.a = HandleTable.put(this);
    }

    public PDFDoc(String path) throws PDFNetException {
        PDFNet.checkInitialized("PDFDoc(String)");
        try {
            this.document = Loader.loadPDF(new File(path));
            this.path = path;
        } catch (IOException e) {
            throw new PDFNetException("", 0L, "com.soldebex.pdf.PDFDoc", "PDFDoc(String)", e.getMessage());
        }
        this.a = HandleTable.put(this);
    }

    /** The document the handle stands for. */
    public PDFDoc(long handle) throws PDFNetException {
        PDFNet.checkInitialized("PDFDoc(long)");
        PDFDoc other = HandleTable.get(handle);
        if (other == null) {
            throw new PDFNetException("", 0L, "com.soldebex.pdf.PDFDoc", "PDFDoc(long)", "Not a document.");
        }
        this.document = other.document;
        this.path = other.path;
        this.a = handle;
    }

    public PDFDoc(PDDocument document) throws PDFNetException {
        PDFNet.checkInitialized("PDFDoc(PDDocument)");
        this.document = document;
        this.a = HandleTable.put(this);
    }

    /** The page with the given number (1-based). */
    public Page f(int pageNumber) throws PDFNetException {
        PDFNet.checkInitialized("getPage");
        if (pageNumber < 1 || pageNumber > document.getNumberOfPages()) {
            throw new PDFNetException("", 0L, "com.soldebex.pdf.PDFDoc", "getPage(int)", "Page number out of range.");
        }
        return new Page(document.getPage(pageNumber - 1));
    }

    /** Whether the document opens with no password: it is not encrypted, or the empty password opens it. */
    public boolean canOpenWithoutPassword() throws PDFNetException {
        return m("");
    }

    /** Whether the password opens this document (for one read from a file). */
    public boolean m(String password) throws PDFNetException {
        PDFNet.checkInitialized("PDFDoc.initStdSecurityHandler");
        if (!document.isEncrypted() || path.isEmpty()) {
            return !document.isEncrypted();
        }
        try (PDDocument reopened = Loader.loadPDF(new File(path), password)) {
            return reopened != null;
        } catch (IOException e) {
            return false;
        }
    }

    /** The path the document was opened from, or "" for one made in memory. */
    public String getFileName() {
        return path;
    }

    /** The handle of the document's access permissions, or 0 if it is not encrypted. */
    public static long GetSecurityHandler(long docHandle) throws PDFNetException {
        PDFNet.checkInitialized("GetSecurityHandler");
        PDFDoc doc = doc(docHandle, "GetSecurityHandler(long)");
        return doc.document.isEncrypted() ? HandleTable.put(doc) : 0L;
    }

    public PDDocument getPDDocument() {
        return document;
    }

    /**
     * Saves to path; PDFBox writes only the objects reachable from the trailer, so unused ones go.
     * INCREMENTAL writes the file read in, unchanged, with the changes appended (path may be that file).
     */
    public void s(String path, SDFDoc.a_2 mode, Object progress) throws PDFNetException {
        PDFNet.checkInitialized("PDFDoc.save(String)");
        try {
            if (mode == SDFDoc.a_2.INCREMENTAL) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                document.saveIncremental(out);
                Files.write(new File(path).toPath(), out.toByteArray());
                return;
            }
            document.save(new File(path));
        } catch (IOException e) {
            throw new PDFNetException("", 0L, "com.soldebex.pdf.PDFDoc", "save(String)", e.getMessage());
        }
    }

    /** Closes the document and frees its handle. */
    public void close() throws PDFNetException {
        HandleTable.remove(a);
        try {
            document.close();
        } catch (IOException e) {
            throw new PDFNetException("", 0L, "com.soldebex.pdf.PDFDoc", "close()", e.getMessage());
        }
    }

    /** An iterator over the pages from the given page number (1-based) on. */
    public PageIterator h(int pageNumber) throws PDFNetException {
        PDFNet.checkInitialized("getPageIterator");
        return new PageIterator(this, pageNumber);
    }

    /** The first top-level bookmark of the outline, or null when there is none. */
    public Bookmark getFirstBookmark() throws PDFNetException {
        PDFNet.checkInitialized("getFirstBookmark");
        PDDocumentOutline outline = document.getDocumentCatalog().getDocumentOutline();
        return outline == null ? null : Bookmark.of(outline.getFirstChild());
    }

    /** Takes the write lock of the document the handle stands for. */
    public static void Lock(long docHandle) throws PDFNetException {
        PDFNet.checkInitialized("Lock");
        doc(docHandle, "Lock(long)").lock.lock();
    }

    public static void Unlock(long docHandle) throws PDFNetException {
        doc(docHandle, "Unlock(long)").lock.unlock();
    }

    private static PDFDoc doc(long docHandle, String function) throws PDFNetException {
        PDFDoc doc = HandleTable.get(docHandle);
        if (doc == null) {
            throw new PDFNetException("", 0L, "com.soldebex.pdf.PDFDoc", function, "Not a document.");
        }
        return doc;
    }
}
