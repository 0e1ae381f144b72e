package app.viewer.support;

import android.graphics.Color;

import com.soldebex.pdf.ColorPt;
import com.soldebex.pdf.annots.Redaction;

/**
 * Applies a tool style to an annotation: colour, fill colour (when it has a fill), border
 * thickness and opacity. Colours are Android colour ints, given to the annotation as RGB.
 */
public class AnnotStyleUtils {

    public static void setStyle(Redaction annot, boolean hasFill, int color, int fillColor, float thickness, float opacity) {
        annot.setColor(rgb(color), 3);
        // Without a fill, the annotation's interior colour is left as it was.
        if (hasFill) {
            annot.setInteriorColor(rgb(fillColor), 3);
        }
        annot.setBorderWidth(thickness);
        // Opacity is set on its own because rgb() drops the colour's alpha.
        annot.setOpacity(opacity);
    }

    private static ColorPt rgb(int color) {
        // Each channel is scaled to 0..1 and alpha is dropped. For example, 0xFFFF8000 gives (1.0,
        // 0.502, 0.0).
        return new ColorPt(Color.red(color) / 255.0, Color.green(color) / 255.0, Color.blue(color) / 255.0);
    }
}
