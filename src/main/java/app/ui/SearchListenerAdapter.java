package app.ui;

import androidx.appcompat.widget.SearchView;

import com.soldebex.pdf.controls.SearchToolbar;

/**
 * Hands a submitted query, or a cleared one, to the toolbar's search; SearchFocusRunnable reads the toolbar too.
 */
public class SearchListenerAdapter implements SearchView.OnQueryTextListener {

    public final SearchToolbar toolbar;

    public SearchListenerAdapter(SearchToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        toolbar.search(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (newText.isEmpty()) {
            toolbar.search(newText);
        }
        return false;
    }

}
