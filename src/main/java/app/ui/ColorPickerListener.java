/*
 * Swatch click handler that passes the clicked view and its position, unchanged, to the color
 * picker's pickColor.
 */
package app.ui;

import android.view.View;

import com.soldebex.pdf.controls.ColorPickerView;

public class ColorPickerListener implements ColorPickerView.OnSwatchClickListener {
    public final ColorPickerView colorPicker;

    public ColorPickerListener(ColorPickerView colorPicker) {
        this.colorPicker = colorPicker;
    }

    @Override
    public void onSwatchClick(View view, int position) {
        colorPicker.pickColor(view, position);
    }
}
