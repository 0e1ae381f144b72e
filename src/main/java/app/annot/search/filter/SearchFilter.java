/*
 * Filter with the same fields as ReplaceFilter: search text, replacement and whole-word flag; the
 * full constructor also sets enabled, and the empty one leaves all fields at defaults.
 */
package app.annot.search.filter;

public class SearchFilter extends FilterBase {
    public String searchText;
    public String replacement;
    public boolean wholeWord;

    public SearchFilter() {
    }

    public SearchFilter(String searchText, String replacement, boolean wholeWord, boolean enabled) {
        this.searchText = searchText;
        this.replacement = replacement;
        this.wholeWord = wholeWord;
        this.enabled = enabled;
    }
}
