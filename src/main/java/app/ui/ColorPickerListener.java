package app.ui;

import android.view.View;

import com.soldebex.pdf.controls.ColorPickerView;

/**
 * Passes a color swatch selection to the picker.
 */
public class ColorPickerListener implements ColorPickerView.e_2 {
    public final ColorPickerView colorPicker;

    public ColorPickerListener(ColorPickerView colorPicker) {
        this.colorPicker = colorPicker;
    }

    @Override
    public void a(View view, int position) {
        colorPicker.d(view, position);
    }
}
