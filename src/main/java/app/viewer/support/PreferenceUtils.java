package app.viewer.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default shared preferences.
 */
public class PreferenceUtils {

    public static SharedPreferences getDefaultPreferences(Context context) {
        // A null context returns null instead of throwing.
        return context == null ? null : PreferenceManager.getDefaultSharedPreferences(context);
    }
}
