package com.soldebex.sdf;

import com.soldebex.common.HandleTable;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFDoc;

import org.apache.pdfbox.pdmodel.encryption.AccessPermission;

/**
 * Stand-in for the PDF SDK's security handler (the SDK cannot be had here): the permissions of
 * an encrypted document, read through PDFBox. {@code handle} is 0 when the document is not
 * encrypted.
 */
public class SecurityHandler {
    public final long handle;

    public SecurityHandler(long handle, PDFDoc doc) {
        this.handle = handle;
    }

    /**
     * Whether the permission is granted: 1 owner, 2 open, 3 modify, 4 extract content, 5 modify
     * annotations, 6 fill forms, 7 accessibility, 8 assemble, 9 high-quality print, 10 print.
     */
    public static boolean GetPermission(long handle, int permission) throws PDFNetException {
        Object object = HandleTable.get(handle);
        if (!(object instanceof PDFDoc)) {
            throw new PDFNetException("", 0L, "com.soldebex.sdf.SecurityHandler", "GetPermission(long, int)",
                    "Not a security handler.");
        }
        AccessPermission access = ((PDFDoc) object).getPDDocument().getCurrentAccessPermission();
        switch (permission) {
            case 1: return access.isOwnerPermission();
            case 2: return ((PDFDoc) object).canOpenWithoutPassword();
            case 3: return access.canModify();
            case 4: return access.canExtractContent();
            case 5: return access.canModifyAnnotations();
            case 6: return access.canFillInForm();
            case 7: return access.canExtractForAccessibility();
            case 8: return access.canAssembleDocument();
            case 9: return access.canPrintFaithful();
            case 10: return access.canPrint();
            default: return false;
        }
    }
}
