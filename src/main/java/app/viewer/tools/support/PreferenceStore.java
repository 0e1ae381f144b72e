package app.viewer.tools.support;

import android.content.Context;
import android.content.SharedPreferences;

import app.viewer.support.PreferenceUtils;

/**
 * The app's default shared preferences, where the viewer's tools keep their settings.
 */
public class PreferenceStore {

    public static SharedPreferences getPreferences(Context context) {
        // The same preferences PreferenceUtils returns; a null context gives null.
        return PreferenceUtils.getDefaultPreferences(context);
    }
}
