/*
 * Base for the filter types here, holding their shared enabled flag.
 */
package app.annot.search.filter;

public class FilterBase {
    public boolean enabled;
}
