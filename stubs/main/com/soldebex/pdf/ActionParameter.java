package com.soldebex.pdf;

/**
 * Stand-in for the PDF SDK's action parameter (the SDK cannot be had here): the action to run.
 * {@code a} is the action, {@code b} the parameter's handle.
 */
public class ActionParameter {
    public Action a;
    public long b;
}
