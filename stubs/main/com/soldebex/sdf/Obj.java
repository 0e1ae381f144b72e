package com.soldebex.sdf;

import com.soldebex.common.HandleTable;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFNet;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSString;

/**
 * Stand-in for the PDF SDK's low-level object (the SDK cannot be had here), handing the work to
 * PDFBox's COS objects. {@code handle} is the object's handle, {@code owner}/{@code ref} what
 * keeps it alive.
 */
public class Obj {
    public final long handle;
    public final Object owner;
    public final Object ref;

    public Obj(long handle, Object ref) {
        this.handle = handle;
        this.owner = ref;
        this.ref = ref;
    }

    /** The object for a handle; null for the 0 handle. */
    public static Obj create(long handle, Object ref) {
        return handle == 0L ? null : new Obj(handle, ref);
    }

    public static Obj fromHandle(long handle, Object ref) {
        return create(handle, ref);
    }

    /** A handle for a COS object; 0 for null. */
    public static long handleOf(COSBase base) {
        return base == null ? 0L : HandleTable.put(base);
    }

    public static COSBase cos(long handle) throws PDFNetException {
        PDFNet.checkInitialized("Obj");
        Object object = HandleTable.get(handle);
        if (object instanceof COSObject) {
            object = ((COSObject) object).getObject();
        }
        if (!(object instanceof COSBase)) {
            throw new PDFNetException("", 0L, "com.soldebex.sdf.Obj", "cos(long)", "Not an SDF object.");
        }
        return (COSBase) object;
    }

    private static COSDictionary dict(long handle) throws PDFNetException {
        COSBase base = cos(handle);
        if (!(base instanceof COSDictionary)) {
            throw new PDFNetException("", 0L, "com.soldebex.sdf.Obj", "dict(long)", "Not a dictionary.");
        }
        return (COSDictionary) base;
    }

    /** The value under key in a dictionary, or the 0 handle if there is none. */
    public static long FindObj(long dict, String key) throws PDFNetException {
        return handleOf(dict(dict).getDictionaryObject(COSName.getPDFName(key)));
    }

    public static byte[] GetBuffer(long handle) throws PDFNetException {
        COSBase base = cos(handle);
        if (base instanceof COSString) {
            return ((COSString) base).getBytes();
        }
        throw new PDFNetException("", 0L, "com.soldebex.sdf.Obj", "GetBuffer(long)", "Not a string.");
    }

    public static void PutString(long dict, String key, String value) throws PDFNetException {
        dict(dict).setString(COSName.getPDFName(key), value);
    }

    public static void PutString(long dict, String key, byte[] value) throws PDFNetException {
        dict(dict).setItem(COSName.getPDFName(key), new COSString(value));
    }

    public static void PutNumber(long dict, String key, double value) throws PDFNetException {
        dict(dict).setItem(COSName.getPDFName(key), new COSFloat((float) value));
    }

    public static void PutNumber(long dict, String key, int value) throws PDFNetException {
        dict(dict).setItem(COSName.getPDFName(key), COSInteger.get(value));
    }

    /** Puts a new empty dictionary under key and returns its handle. */
    public static long PutDict(long dict, String key) throws PDFNetException {
        COSDictionary value = new COSDictionary();
        dict(dict).setItem(COSName.getPDFName(key), value);
        return handleOf(value);
    }

    public String getAsText() throws PDFNetException {
        COSBase base = cos(handle);
        if (base instanceof COSString) {
            return ((COSString) base).getString();
        }
        if (base instanceof COSName) {
            return ((COSName) base).getName();
        }
        if (base instanceof COSNumber) {
            return base.toString();
        }
        if (base instanceof COSArray || base instanceof COSDictionary) {
            throw new PDFNetException("", 0L, "com.soldebex.sdf.Obj", "getAsText()", "Not a text object.");
        }
        return String.valueOf(base);
    }

    public String getName() throws PDFNetException {
        COSBase base = cos(handle);
        if (base instanceof COSName) {
            return ((COSName) base).getName();
        }
        throw new PDFNetException("", 0L, "com.soldebex.sdf.Obj", "getName()", "Not a name.");
    }

    public DictIterator getDictIterator() throws PDFNetException {
        return new DictIterator(dict(handle));
    }

    public void putString(String key, String value) throws PDFNetException {
        PutString(handle, key, value);
    }
}
