/*
 * Makes each text search result row carry a checkbox whose state comes from a shared set of
 * checked adapter positions. onCreateViewHolder always builds a CheckBoxViewHolder from the
 * adapter's layout. onBindViewHolder runs the base binding first and then sets the box from the
 * set.
 */
package app.ui.checklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.soldebex.pdf.TextSearchResult;
import com.soldebex.pdf.tools.R;

import app.ui.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashSet;

public class CheckableSearchResultAdapter extends BaseRecyclerAdapter {

    /**
     * Keyed by adapter position, not by result, so inserting or removing rows shifts which result
     * an entry stands for.
     */
    public final HashSet<Integer> checkedPositions = new HashSet<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (holder instanceof CheckBoxViewHolder) {
            CheckBoxViewHolder cbHolder = (CheckBoxViewHolder) holder;
            // Setting the state on every bind, including to false, clears the check a recycled row
            // kept from its earlier position.
            boolean isChecked = checkedPositions.contains(position);
            cbHolder.checkBox.setChecked(isChecked);
        }
    }

    public CheckableSearchResultAdapter(Context context, int layoutRes, ArrayList<TextSearchResult> resultArray,
            ArrayList<String> headers) {
        super(context, layoutRes, resultArray, headers);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new CheckBoxViewHolder(inflater.inflate(layoutResId, parent, false));
    }

    public static class CheckBoxViewHolder extends BaseViewHolder {

        public CheckBox checkBox;

        public CheckBoxViewHolder(final View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }
}
