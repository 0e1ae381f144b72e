package app.viewer.doc;

import com.soldebex.pdf.PDFDoc;

/**
 * The app's hold on an open document: its handle, which the SDK's static calls take.
 */
public class NativeDoc {
    /**
     * This is a plain long read once in the constructor. NativeDoc does not keep the PDFDoc
     * itself.
     */
    public final long handle;

    public NativeDoc(PDFDoc doc) {
        handle = doc.a;
    }
}
