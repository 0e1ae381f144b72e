package com.soldebex.sdf;

import com.soldebex.common.HandleTable;
import com.soldebex.common.PDFNetException;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PDF SDK's dictionary iterator (the SDK cannot be had here), over a PDFBox
 * dictionary's entries. {@code handle} is the iterator's handle; {@code Next} advances it.
 */
public class DictIterator {
    public final long handle;
    private final COSDictionary dict;
    private final List<COSName> keys;
    private int position;

    DictIterator(COSDictionary dict) {
        this.dict = dict;
        this.keys = new ArrayList<>(dict.keySet());
        this.handle = HandleTable.put(this);
    }

    public boolean hasNext() {
        return position < keys.size();
    }

    public Obj key() {
        return Obj.create(Obj.handleOf(keys.get(position)), dict);
    }

    public Obj value() {
        return Obj.create(Obj.handleOf(dict.getDictionaryObject(keys.get(position))), dict);
    }

    public static void Next(long handle) throws PDFNetException {
        Object iterator = HandleTable.get(handle);
        if (!(iterator instanceof DictIterator)) {
            throw new PDFNetException("", 0L, "com.soldebex.sdf.DictIterator", "Next(long)", "Not an iterator.");
        }
        ((DictIterator) iterator).position++;
    }
}
