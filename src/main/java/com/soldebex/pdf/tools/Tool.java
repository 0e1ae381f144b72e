package com.soldebex.pdf.tools;

/**
 * A tool of the viewer: what touches on the page do, by its mode.
 */
public class Tool {
    public final ToolManager toolManager;
    public final ToolManager.ToolMode mode;

    public Tool(ToolManager toolManager, ToolManager.ToolMode mode) {
        this.toolManager = toolManager;
        this.mode = mode;
    }
}
