/*
 * Click handler that saves the color picker's pending colors into its favorites and then clears
 * the pending list.
 */
package app.ui;

import android.view.View;

import com.soldebex.pdf.controls.ColorPickerView;

import java.util.ArrayList;

import app.viewer.support.ErrorReporter;

public class FavoriteColorClickListener implements View.OnClickListener {
    public final ColorPickerView colorPicker;

    public FavoriteColorClickListener(ColorPickerView colorPicker) {
        this.colorPicker = colorPicker;
    }

    @Override
    public void onClick(View v) {
        ColorPickerView picker = colorPicker;
        // The favorites are copied into a new list and the pending colors are appended after them.
        // No duplicate check is made, so a color already in favorites is stored a second time.
        ArrayList<String> favoriteColors = new ArrayList<>(picker.favorites.getFavoriteColors());
        favoriteColors.addAll(picker.pendingColors);
        picker.favorites.setFavoriteColors(favoriteColors, 0);
        for (String color : picker.pendingColors) {
            ErrorReporter.getInstance();
        }
        // Clearing after the save means a second click adds nothing more until new colors are
        // pending.
        picker.clearPendingColors();
    }
}
