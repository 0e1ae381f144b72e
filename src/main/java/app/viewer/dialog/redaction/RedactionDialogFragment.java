package app.viewer.dialog.redaction;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.TextSearchResult;
import com.soldebex.pdf.tools.R;

import java.util.ArrayList;

import app.viewer.annot.search.SearchState;
import app.viewer.model.RedactionSession;
import app.viewer.model.RedactionViewModel;
import app.viewer.model.SearchViewModel;
import app.viewer.support.ErrorReporter;

/**
 * Chooses what to redact: pages of the document, or results of a text search in it (kept in a
 * RedactionViewModel). Redacting posts the choice to the activity's SearchViewModel events, where
 * RedactionManager runs it, and closes the dialog.
 */
public class RedactionDialogFragment extends DialogFragment {
    public static final String TAG = "RedactionDialogFragment";

    /**
     * Set this before the view is created, because onCreateView reads its page count.
     */
    public PDFViewCtrl pdfViewCtrl;
    public ListView pages;
    public ListView results;
    public EditText searchText;
    public SearchState searchState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_redaction, container, false);
        pages = view.findViewById(R.id.redaction_pages);
        results = view.findViewById(R.id.redaction_results);
        searchText = view.findViewById(R.id.redaction_search_text);
        // The view model is scoped to this fragment. The factory runs only when none exists yet,
        // so after the view is rebuilt the kept SearchState returns with its earlier results.
        searchState = ViewModelProviders.of(this, new RedactionViewModel.Factory(requireActivity().getApplication(),
                new SearchState())).get(RedactionViewModel.class).repository.getValue();
        ArrayList<String> pageNames = new ArrayList<>();
        // Pages are numbered from 1, so list row i is page i + 1. redactPages relies on this.
        for (int page = 1; page <= pdfViewCtrl.getPageCount(); page++) {
            pageNames.add(getString(R.string.redaction_page, page));
        }
        pages.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_multiple_choice, pageNames));
        // This lists any results kept from an earlier search right away.
        showResults();
        view.findViewById(R.id.redaction_redact_pages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redactPages();
            }
        });
        view.findViewById(R.id.redaction_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        view.findViewById(R.id.redaction_redact_results).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redactResults();
            }
        });
        return view;
    }

    void search() {
        try {
            // If the search throws, the previous results stay. Listeners are still told and the
            // list is still redrawn.
            searchState.results = TextSearchResult.findAll(pdfViewCtrl.getDoc(), searchText.getText().toString());
        } catch (PDFNetException e) {
            ErrorReporter.getInstance().reportException(e);
        }
        searchState.notifyListeners();
        showResults();
    }

    void showResults() {
        ArrayList<String> lines = new ArrayList<>();
        for (TextSearchResult result : searchState.results) {
            lines.add(getString(R.string.redaction_result, result.getPageNum(), result.getAmbientStr()));
        }
        // Row i shows searchState.results.get(i). redactResults maps checked rows back to results
        // by that index.
        results.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_multiple_choice, lines));
    }

    void redactPages() {
        RedactionSession event = new RedactionSession(RedactionSession.RedactMode.REDACT_BY_PAGE);
        for (int i = 0; i < pages.getCount(); i++) {
            if (pages.isItemChecked(i)) {
                // This turns a row into a page number: row 0 is page 1.
                event.pageNumbers.add(i + 1);
            }
        }
        // The event is posted even when no row is checked, so the receiver sees an empty page
        // list.
        post(event);
    }

    void redactResults() {
        RedactionSession event = new RedactionSession(RedactionSession.RedactMode.REDACT_BY_SEARCH);
        for (int i = 0; i < results.getCount(); i++) {
            if (results.isItemChecked(i)) {
                // This is valid only while the list was built from the current results. Each
                // search rebuilds it.
                TextSearchResult result = searchState.results.get(i);
                ArrayList<Double> quads = new ArrayList<>();
                // The quads are copied into a list of Doubles so the event pairs them with the
                // page number.
                for (double value : result.getQuads()) {
                    quads.add(value);
                }
                event.regions.add(new Pair<>(result.getPageNum(), quads));
            }
        }
        post(event);
    }

    void post(RedactionSession event) {
        // The model is activity-scoped so that RedactionManager, which listens there, gets the
        // event.
        ViewModelProviders.of(requireActivity()).get(SearchViewModel.class).events.onNext(event);
        // The dialog closes after every post, so each dialog sends at most one redaction.
        dismiss();
    }
}
