/*
 * Filter holding search text, its replacement and a whole-word flag; the full constructor also
 * sets enabled, while the empty one leaves every field at its default.
 */
package app.annot.search.filter;

public class ReplaceFilter extends FilterBase {
    public String searchText;
    public String replacement;
    public boolean wholeWord;

    public ReplaceFilter() {
    }

    public ReplaceFilter(String searchText, String replacement, boolean wholeWord, boolean enabled) {
        this.searchText = searchText;
        this.replacement = replacement;
        this.wholeWord = wholeWord;
        this.enabled = enabled;
    }
}
