package app.viewer.tools.support;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages.
 */
public class ToastHelper {

    public static void show(Context context, int resId, int duration) {
        // duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        Toast.makeText(context, resId, duration).show();
    }
}
