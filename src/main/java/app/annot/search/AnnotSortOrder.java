package app.annot.search;

/**
 * The annotation list's sort order: AnnotSortViewModel.selectComparator picks the ascending
 * comparator for ordinal 0 and the descending one for ordinal 1.
 */
public enum AnnotSortOrder implements AnnotItem {
    /**
     * Declaration order matters: selectComparator reads the ordinal, so ASCENDING must stay first.
     */
    ASCENDING,
    DESCENDING
}
