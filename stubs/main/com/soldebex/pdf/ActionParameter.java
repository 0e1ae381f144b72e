package com.soldebex.pdf;

import com.soldebex.common.HandleTable;

/**
 * Stand-in for the PDF SDK's action parameter (the SDK cannot be had here): the action to run.
 * {@code a} is the action, {@code b} the parameter's handle.
 */
public class ActionParameter {
    public final Action a;
    public final long b;

    public ActionParameter(Action action) {
        this.a = action;
        this.b = HandleTable.put(this);
    }
}
