package app.ui;

import androidx.appcompat.widget.SearchView;

import com.soldebex.pdf.controls.SearchToolbar;

/**
 * Only holds the toolbar, which SearchFocusRunnable reads.
 */
public class SearchListenerAdapter implements SearchView.l {

    public final SearchToolbar toolbar;

    public SearchListenerAdapter(SearchToolbar toolbar) {
        this.toolbar = toolbar;
    }

}
