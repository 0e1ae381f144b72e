package app.annot.search;

import b.o.t;

import app.ui.AnnotList;

import java.util.Comparator;

public class AnnotSortViewModel extends AnnotViewModel< AnnotList.Entry > {

    public Comparator< AnnotList.Entry > ascending;
    public Comparator< AnnotList.Entry > descending;

    /**
     * Ordinal 0 returns ascending and ordinal 1 returns descending. Any other ordinal, a null, or
     * an item that is not an AnnotSortOrder falls back to descending.
     */
    public Comparator< AnnotList.Entry > selectComparator() {
        AnnotItem sortOrder = annots.d();
        if (sortOrder != null && sortOrder instanceof AnnotSortOrder) {
            int ordinal = ((AnnotSortOrder) sortOrder).ordinal();
            if (ordinal == 0) {
                return ascending;
            }
            if (ordinal == 1) {
                return descending;
            }
        }
        return descending;
    }

    public static class SortOwner implements t.a_2 {
        public AnnotItem owner;

        public SortOwner(AnnotItem type) {
            owner = type;
        }
    }
}
