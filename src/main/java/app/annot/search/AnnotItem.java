/*
 * Marker interface with no members; sort orders are typed as it.
 */
package app.annot.search;

public interface AnnotItem {
}
