/*
 * Filter with no fields of its own, only the inherited enabled flag.
 */
package app.annot.search.filter;

public class EmptyFilter extends FilterBase {
}
