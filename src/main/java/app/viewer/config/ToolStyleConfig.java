package app.viewer.config;

import android.content.Context;

import androidx.core.content.res.ResourcesCompat;

import com.soldebex.pdf.tools.R;

/**
 * The saved styles of the annotation tools: the preference key of each style value by tool mode
 * (plus an extra part of the key), and the default values. Tool mode 25 is redaction, the one tool
 * styled here; its defaults are in res/values/redaction.xml.
 */
public class ToolStyleConfig {
    /**
     * The instance is created eagerly. It holds no state, so one is shared by all callers.
     */
    private static final ToolStyleConfig INSTANCE = new ToolStyleConfig();

    public static ToolStyleConfig getInstance() {
        return INSTANCE;
    }

    public String getColorKey(int toolMode, String extra) {
        return key(toolMode, extra, "color");
    }

    public String getFillColorKey(int toolMode, String extra) {
        return key(toolMode, extra, "fill_color");
    }

    public String getThicknessKey(int toolMode, String extra) {
        return key(toolMode, extra, "thickness");
    }

    public String getOpacityKey(int toolMode, String extra) {
        return key(toolMode, extra, "opacity");
    }

    private static String key(int toolMode, String extra, String value) {
        // extra is joined with no separator: key(25, "x", "color") gives "tool_style_25x_color". A
        // null extra becomes "null". Changing this format orphans the values saved under the old
        // keys.
        return "tool_style_" + toolMode + extra + "_" + value;
    }

    /**
     * toolMode is ignored here and in the other defaults, so every mode gets the redaction
     * defaults.
     */
    public int getDefaultColor(Context context, int toolMode) {
        return context.getResources().getColor(R.color.redaction_default_color, null);
    }

    public int getDefaultFillColor(Context context, int toolMode) {
        return context.getResources().getColor(R.color.redaction_default_fill_color, null);
    }

    public float getDefaultThickness(Context context, int toolMode) {
        return ResourcesCompat.getFloat(context.getResources(), R.dimen.redaction_default_thickness);
    }

    public float getDefaultOpacity(Context context, int toolMode) {
        return ResourcesCompat.getFloat(context.getResources(), R.dimen.redaction_default_opacity);
    }
}
