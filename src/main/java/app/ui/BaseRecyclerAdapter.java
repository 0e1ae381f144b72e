package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldebex.pdf.TextSearchResult;
import com.soldebex.pdf.tools.R;

import java.util.ArrayList;

/**
 * Lists text search results, one row each: the row's heading (headers, by position) over the line
 * the hit stands in. Subclasses create the rows from layoutResId.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final int layoutResId;
    public final ArrayList<TextSearchResult> results;
    public final ArrayList<String> headers;

    public BaseRecyclerAdapter(Context context, int layoutResId, ArrayList<TextSearchResult> results,
            ArrayList<String> headers) {
        this.layoutResId = layoutResId;
        this.results = results;
        // headers is read by the same position as results and must hold at least as many items;
        // the row count comes from results.
        this.headers = headers;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Subclasses must create BaseViewHolder rows, or this cast throws.
        BaseViewHolder row = (BaseViewHolder) holder;
        row.header.setText(headers.get(position));
        row.text.setText(results.get(position).getAmbientStr());
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public final TextView header;
        public final TextView text;

        public BaseViewHolder(View itemView) {
            super(itemView);
            // Both ids must be present in layoutResId, or these fields stay null.
            header = itemView.findViewById(R.id.search_result_header);
            text = itemView.findViewById(R.id.search_result_text);
        }
    }
}
