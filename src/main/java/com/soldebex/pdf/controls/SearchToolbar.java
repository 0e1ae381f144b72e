package com.soldebex.pdf.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.TextSearchResult;
import com.soldebex.pdf.tools.R;

import java.util.ArrayList;

import app.ui.SearchListenerAdapter;
import app.ui.checklist.CheckableSearchResultAdapter;
import app.viewer.support.AppConstants;
import app.viewer.support.ErrorReporter;
import viewer.widget.selection.SelectionClickListener;

/**
 * The text search bar: a query submitted in its search view is looked up in the document and each
 * hit is listed below with its page. Tapping a row checks or unchecks it and goes to its page;
 * clearing the query clears the hits.
 */
public class SearchToolbar extends LinearLayout {

    public final SearchView searchView;
    public final RecyclerView resultList;
    public final ArrayList<TextSearchResult> results = new ArrayList<>();
    public final ArrayList<String> headers = new ArrayList<>();
    public final CheckableSearchResultAdapter adapter;
    public PDFDoc pdfDoc;
    /** The viewer control a tapped hit goes to the page of. */
    public PDFViewCtrl pdfViewCtrl;

    public SearchToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        searchView = new SearchView(context);
        searchView.setOnQueryTextListener(new SearchListenerAdapter(this));
        addView(searchView);
        adapter = new CheckableSearchResultAdapter(context, R.layout.search_result_item, results, headers);
        resultList = new RecyclerView(context);
        resultList.setLayoutManager(new LinearLayoutManager(context));
        resultList.setAdapter(adapter);
        SelectionClickListener clicks = new SelectionClickListener();
        clicks.clickCallback = new SelectionClickListener.ClickCallback() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // remove tells whether the row was checked: a checked row is unchecked, an
                // unchecked one checked.
                if (!adapter.checkedPositions.remove(position)) {
                    adapter.checkedPositions.add(position);
                }
                AppConstants.notifyAdapterItemChanged(adapter, position);
                // Row positions index results directly, since headers are built in the same order.
                pdfViewCtrl.setCurrentPage(results.get(position).getPageNum());
            }
        };
        clicks.setRecyclerView(resultList);
        addView(resultList);
    }

    public void setPdfDoc(PDFDoc doc) {
        pdfDoc = doc;
    }

    /**
     * Lists every hit of query in the document, unchecked; a failed search is reported and lists
     * nothing.
     */
    public void search(String query) {
        results.clear();
        headers.clear();
        // Checked positions are cleared with the hits, so no old position points into the new
        // list.
        adapter.checkedPositions.clear();
        try {
            results.addAll(TextSearchResult.findAll(pdfDoc, query));
        } catch (PDFNetException e) {
            ErrorReporter.getInstance().reportException(e);
        }
        for (TextSearchResult result : results) {
            // One header per hit, in order, so headers.get(i) labels results.get(i).
            headers.add(getContext().getString(R.string.search_result_page, result.getPageNum()));
        }
        // The adapter is told only after both lists are filled.
        AppConstants.notifyAdapterChanged(adapter);
    }
}
