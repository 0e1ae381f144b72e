/*
 * Filter holding one name; the no-argument constructor leaves it null.
 */
package app.annot.search.filter;

public class NameFilter extends FilterBase {
    public String name;

    public NameFilter() {
    }

    public NameFilter(String name) {
        this.name = name;
    }
}
