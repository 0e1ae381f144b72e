package app.viewer.tools.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.viewer.tools.model.FontEntry;

/**
 * Rows of the font spinner: each font by its display name. The list stays null until fonts are
 * loaded.
 */
public class FontAdapter extends BaseAdapter {
    public ArrayList<FontEntry> fonts;

    @Override
    public int getCount() {
        // Null fonts count as zero rows, so the spinner is empty until the fonts are loaded.
        return fonts == null ? 0 : fonts.size();
    }

    @Override
    public FontEntry getItem(int position) {
        // Throws when fonts is null; callers must stay below getCount.
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled row is reused; every row comes from the same layout, so it is a TextView.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false));
        row.setText(getItem(position).displayName);
        return row;
    }
}
