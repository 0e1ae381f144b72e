package lib.tools.conversion;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;
import com.soldebex.sdf.ObjSet;

/** Settings for a universal conversion, kept as a dictionary the converter reads. */
public class ConversionOptions {
    public final Obj settings;

    public ConversionOptions() throws PDFNetException {
        // Each options object gets its own settings object from a new ObjSet, so two options never
        // share settings.
        settings = new ObjSet().createObj();
    }
}
