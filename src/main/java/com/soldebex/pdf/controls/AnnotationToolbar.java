package com.soldebex.pdf.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldebex.pdf.tools.R;

import java.util.ArrayList;

import app.viewer.support.AppConstants;
import app.viewer.support.PreferenceUtils;

/**
 * The annotation tools' toolbar: its tool buttons lie in one row, or split over two rows when the
 * double row is in use, the screen is in portrait and it is neither large nor wide; only then are
 * all tools shown at once.
 */
public class AnnotationToolbar extends LinearLayout {
    /** The tool buttons, in toolbar order. */
    public final ArrayList<View> tools = new ArrayList<>();
    /** Double row in use (saved as pref_double_row_toolbar_in_use). */
    public boolean doubleRowInUse;
    /** All tools shown at once (the two rows are laid out). */
    public boolean allToolsShown;

    private final LinearLayout row1;
    private final LinearLayout row2;

    public AnnotationToolbar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.controls_annotation_toolbar, this, true);
        row1 = findViewById(R.id.controls_annotation_toolbar_row1);
        row2 = findViewById(R.id.controls_annotation_toolbar_row2);
        // The tools are taken once from the inflated first row; that order is kept on every
        // relayout.
        for (int i = 0; i < row1.getChildCount(); i++) {
            tools.add(row1.getChildAt(i));
        }
        // Read only here; a later change needs doubleRowInUse set and layoutTools called again.
        doubleRowInUse = PreferenceUtils.getDefaultPreferences(context).getBoolean("pref_double_row_toolbar_in_use", false);
        layoutTools(getResources().getConfiguration().orientation);
    }

    /**
     * Lays the tool buttons out again for the orientation: the first half of the visible tools in
     * the first row and the rest in the second when all are shown, else every tool in the first row.
     */
    public void layoutTools(int orientation) {
        Context context = getContext();
        allToolsShown = doubleRowInUse && orientation == Configuration.ORIENTATION_PORTRAIT
                && !AppConstants.isLargeLayout(context) && !AppConstants.isWideLayout(context);
        // Both rows are emptied first, because a view can have only one parent and addView throws
        // for a view that still has one.
        row1.removeAllViews();
        row2.removeAllViews();
        int visible = 0;
        for (View v : tools) {
            if (v.getVisibility() == View.VISIBLE) {
                visible++;
            }
        }
        int shown = 0;
        for (View v : tools) {
            // Hidden tools stay in whichever row they fall into but are not counted, and the first
            // row gets the larger half; e.g. 7 visible tools give (7 + 1) / 2 = 4 in the first row
            // and 3 in the second.
            ViewGroup row = allToolsShown && shown >= (visible + 1) / 2 ? row2 : row1;
            row.addView(v);
            if (v.getVisibility() == View.VISIBLE) {
                shown++;
            }
        }
        // The unused second row is set to GONE so it takes no space.
        row2.setVisibility(allToolsShown ? View.VISIBLE : View.GONE);
    }
}
