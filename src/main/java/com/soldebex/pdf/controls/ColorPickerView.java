package com.soldebex.pdf.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.soldebex.pdf.tools.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.ColorPickerListener;
import app.ui.ColorSelectListener;
import app.ui.FavoriteColorClickListener;
import app.viewer.support.PreferenceUtils;

/**
 * Colour swatches to pick from and a row of favourite colours. A picked colour that is not yet a
 * favourite waits as pending until the add-to-favourites button saves it.
 */
public class ColorPickerView extends LinearLayout {

    /** Told which swatch of a row was tapped. */
    public interface OnSwatchClickListener {
        void onSwatchClick(View view, int position);
    }

    /** The favourite colours, saved in order in the preferences, and their swatch row. */
    public class Favorites {
        private static final String KEY = "pref_favorite_colors";

        public List<String> getFavoriteColors() {
            String saved = PreferenceUtils.getDefaultPreferences(getContext()).getString(KEY, "");
            // "".split(",") would give one empty colour, so an empty value becomes an empty list.
            // The list from a non-empty value is fixed-size, so copy it before adding to it.
            return saved.isEmpty() ? new ArrayList<>() : Arrays.asList(saved.split(","));
        }

        /** Saves the colours as the favourites and redraws their swatches from position from on. */
        public void setFavoriteColors(List<String> colors, int from) {
            SharedPreferences.Editor editor = PreferenceUtils.getDefaultPreferences(getContext()).edit();
            editor.putString(KEY, TextUtils.join(",", colors));
            editor.apply();
            // Swatches before from stay and only the tail is rebuilt, so from must not pass the
            // row's child count or colors.size(). Example: 3 favourites, 2 appended, from 3:
            // nothing is removed, and swatches 3 and 4 are added.
            favoriteRow.removeViews(from, favoriteRow.getChildCount() - from);
            // Positions start at from, so each swatch's click position stays its index in colors.
            addSwatches(favoriteRow, colors.subList(from, colors.size()), from, new ColorSelectListener(ColorPickerView.this));
        }
    }

    public final Favorites favorites = new Favorites();
    /** Picked colours not yet among the favourites, in the order picked. */
    public final ArrayList<String> pendingColors = new ArrayList<>();
    /** The style that takes the picked colour, if any. */
    public AnnotStyleView.Style style;

    private final LinearLayout swatchRow;
    private final LinearLayout favoriteRow;
    private final View addFavorites;

    public ColorPickerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.controls_color_picker, this, true);
        swatchRow = findViewById(R.id.color_swatches);
        favoriteRow = findViewById(R.id.favorite_colors);
        addFavorites = findViewById(R.id.add_favorites);
        addSwatches(swatchRow, Arrays.asList(getResources().getStringArray(R.array.color_picker_swatches)), 0, new ColorPickerListener(this));
        addSwatches(favoriteRow, favorites.getFavoriteColors(), 0, new ColorSelectListener(this));
        addFavorites.setOnClickListener(new FavoriteColorClickListener(this));
    }

    private void addSwatches(LinearLayout row, List<String> colors, int first, final OnSwatchClickListener listener) {
        // The swatch side is 32 dp in pixels; at density 2.0 that is 64 px.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < colors.size(); i++) {
            View swatch = new View(getContext());
            // The tag holds the colour string. pickColor reads it back, and setAnnotStyle finds
            // the swatch by it.
            swatch.setTag(colors.get(i));
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
            // every colour given here must parse.
            swatch.setBackgroundColor(Color.parseColor(colors.get(i)));
            swatch.setForeground(getContext().getDrawable(R.drawable.swatch_frame));
            // The position is fixed when the swatch is made; the click reports it as captured.
            final int position = first + i;
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSwatchClick(view, position);
                }
            });
            row.addView(swatch, new LayoutParams(size, size));
        }
    }

    /**
     * Picks the tapped swatch's colour: it alone is selected, and it waits as pending unless it is
     * already a favourite or pending.
     */
    public void pickColor(View view, int position) {
        select(view);
        String color = (String) view.getTag();
        if (style != null) {
            style.color = color;
        }
        // Each colour is pending at most once, and never if it is already a favourite.
        if (!favorites.getFavoriteColors().contains(color) && !pendingColors.contains(color)) {
            pendingColors.add(color);
        }
        // The add button shows only while something is pending.
        addFavorites.setVisibility(pendingColors.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Picks colours for the style: its colour shows selected, and the colour picked goes to it. */
    public void setAnnotStyle(AnnotStyleView.Style style) {
        this.style = style;
        // findViewWithTag gives the first swatch whose tag equals the colour, or null when none
        // does; with null, no swatch stays selected.
        select(findViewWithTag(style.color));
    }

    /** Selects the swatch alone. */
    private void select(View swatch) {
        // Both rows are walked, so at most one swatch in the whole picker is selected.
        for (LinearLayout row : new LinearLayout[]{swatchRow, favoriteRow}) {
            for (int i = 0; i < row.getChildCount(); i++) {
                row.getChildAt(i).setSelected(row.getChildAt(i) == swatch);
            }
        }
    }

    /** Clears the pending colours once they are saved. */
    public void clearPendingColors() {
        pendingColors.clear();
        addFavorites.setVisibility(View.GONE);
    }
}
