package app.viewer.model;

import b.o.s;

public class ViewerViewModel extends s {

    /**
     * Final, so every subscriber sees the same instance.
     */
    public final e.a.x.a_2<RichTextCommand> pageEvents = new e.a.x.a_2<RichTextCommand>();
}
