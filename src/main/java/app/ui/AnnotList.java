package app.ui;

import com.soldebex.pdf.Annot;

/**
 * The annotation list; Entry is one row of it, the type AnnotSortViewModel's comparators order.
 */
public class AnnotList {

    public static class Entry {
        public Annot annot;
        public int pageNum;
        public String type;
        public String contents;
        /** The top of the annotation's rectangle in page units (larger is higher on the page). */
        public double top;

        /** The row's text. */
        @Override
        public String toString() {
            // contents must not be null; an empty one drops the colon part, as in "Highlight, page
            // 3".
            return type + ", page " + pageNum + (contents.isEmpty() ? "" : ": " + contents);
        }
    }
}
