/*
 * Filter holding a label, page number and exact flag; the no-argument constructor leaves them
 * null, 0 and false, with enabled false.
 */
package app.annot.search.filter;

public class PageFilter extends FilterBase {
    public String label;
    public int pageNumber;
    public boolean exact;

	public PageFilter() {
	}
	
    public PageFilter(String label, int pageNumber, boolean exact, boolean enabled) {
        this.label = label;
        this.pageNumber = pageNumber;
        this.exact = exact;
        this.enabled = enabled;
	}
}
