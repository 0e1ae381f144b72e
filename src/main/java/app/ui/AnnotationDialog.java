package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.soldebex.pdf.Annot;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.tools.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.annot.search.AnnotExtractor;
import app.annot.search.AnnotSortOrder;
import app.annot.search.AnnotSortViewModel;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

/**
 * Lists the annotations of the viewer's document (its parent fragment), read page by page by
 * AnnotExtractor and ordered through AnnotSortViewModel: by page, then from the top of the page.
 * The action button reverses the order.
 */
public class AnnotationDialog extends DialogFragment {
    public static final String TAG = "AnnotationDialog";

    /** An annotation on a page, waiting for the loading to end to be redrawn. */
    public static class AnnotItem {
        public Annot annot;
        public int pageNum;
    }

    public PDFViewCtrl pdfViewCtrl;
    public AnnotationList adapter;
    public ListView listView;
    public TextView filterIndicator;
    public boolean filterEnabled;
    public ProgressBar progressBar;
    public TextView emptyTextView;
    public Button actionButton;
    public boolean actionButtonHidden;
    public boolean loading;
    public final List<AnnotItem> pendingItems = new ArrayList<>();
    public AnnotSortViewModel sortViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_annotation_list, container, false);
        pdfViewCtrl = ((ViewerFragment) requireParentFragment()).pdfViewCtrl;
        filterIndicator = view.findViewById(R.id.annotation_filter_indicator);
        progressBar = view.findViewById(R.id.annotation_progress);
        emptyTextView = view.findViewById(R.id.annotation_empty);
        listView = view.findViewById(R.id.annotation_list);
        actionButton = view.findViewById(R.id.annotation_action);
        adapter = new AnnotationList(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener(adapter));
        listView.setOnItemLongClickListener(new ItemLongClickListener(adapter));
        // Keyed to this fragment, so the chosen order outlives a re-created view; ASCENDING is
        // only the starting order.
        sortViewModel = new ViewModelProvider(this, new AnnotSortViewModel.SortOwner(AnnotSortOrder.ASCENDING))
                .get(AnnotSortViewModel.class);
        // The comparators are set on every onCreateView, before the subscription below first calls
        // selectComparator.
        sortViewModel.ascending = new Comparator<AnnotList.Entry>() {
            @Override
            public int compare(AnnotList.Entry a, AnnotList.Entry b) {
                // Pages go up, then b before a on top, so within a page the higher annotation
                // comes first. Example: (page 1, top 700), (page 1, top 100), (page 2, top 800).
                return a.pageNum != b.pageNum ? Integer.compare(a.pageNum, b.pageNum) : Double.compare(b.top, a.top);
            }
        };
        // A full reverse: last page first, and the lowest annotation first on each page.
        sortViewModel.descending = sortViewModel.ascending.reversed();
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reverseOrder();
            }
        });
        // With no scheduler given, the extraction runs on this thread while onCreateView is still
        // running.
        loading = true;
        Observable.create(new AnnotExtractor(pdfViewCtrl))
                .doOnNext(new ClearListConsumer(this))
                .subscribe(new Consumer<List<AnnotList.Entry>>() {
                    @Override
                    public void accept(List<AnnotList.Entry> entries) {
                        // Each batch re-sorts the whole list, so it stays ordered as pages arrive.
                        adapter.addAll(entries);
                        adapter.sort(sortViewModel.selectComparator());
                    }
                }, new ErrorConsumer(this), new AnnotationFilterUpdater(this));
        return view;
    }

    void reverseOrder() {
        // The current order is found by comparing comparator references, so both must be the very
        // objects set above.
        boolean ascending = sortViewModel.selectComparator() == sortViewModel.ascending;
        sortViewModel.sortOrder.setValue(ascending ? AnnotSortOrder.DESCENDING : AnnotSortOrder.ASCENDING);
        adapter.sort(sortViewModel.selectComparator());
    }
}
