package app.ui;

/**
 * The annotation list; Entry is one row of it, the type AnnotSortViewModel's comparators order.
 */
public class AnnotList {

    public static class Entry {
    }
}
