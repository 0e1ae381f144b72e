package com.soldebex.pdf.widget.toolbar.data;

import b.r.f_2;

/**
 * Declares no members of its own; everything comes from f_2.
 */
public abstract class ToolbarDatabase extends f_2 {
}
