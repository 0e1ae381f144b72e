package com.soldebex.pdf.tools;

import android.content.Context;
import android.content.SharedPreferences;

import app.viewer.tools.support.PreferenceStore;

/**
 * A tool of the viewer: what touches on the page do, by its mode.
 */
public class Tool {
    public final ToolManager toolManager;
    public final ToolManager.ToolMode mode;

    public Tool(ToolManager toolManager, ToolManager.ToolMode mode) {
        this.toolManager = toolManager;
        // The mode is fixed for the tool's life; another mode means another Tool from createTool.
        this.mode = mode;
    }

    /** The preferences where the tools keep their settings and styles. */
    public static SharedPreferences getToolPreferences(Context context) {
        return PreferenceStore.getPreferences(context);
    }
}
