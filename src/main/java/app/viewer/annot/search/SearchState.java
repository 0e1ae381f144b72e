package app.viewer.annot.search;

import com.soldebex.pdf.TextSearchResult;

import java.util.ArrayList;

import viewer.widget.observable.ListenerList;

/**
 * The state of a redaction search, held in RedactionViewModel's ListLiveData; its listeners hear
 * of each change.
 */
public class SearchState extends ListenerList {
    /**
     * Each search replaces the list as a whole. Call notifyListeners after changing it.
     */
    public ArrayList<TextSearchResult> results = new ArrayList<>();
}
