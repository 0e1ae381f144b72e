package app.viewer.model;

/**
 * One rich-text toolbar command, sent through ViewerViewModel.pageEvents to the text being edited.
 */
public class RichTextCommand {

    /**
     * UNDO and REDO are sent as styles too, so a receiver switching on style must handle them.
     */
    public enum RichTextStyle {
        BOLD,
        ITALIC,
        UNDERLINE,
        STRIKE_THROUGH,
        SUBSCRIPT,
        SUPERSCRIPT,
        ALIGN_LEFT,
        ALIGN_CENTER,
        ALIGN_RIGHT,
        BULLETS,
        NUMBERS,
        INDENT,
        OUTDENT,
        BLOCK_QUOTE,
        UNDO,
        REDO
    }

    /**
     * A command carries one style and never changes.
     */
    public final RichTextStyle style;

    public RichTextCommand(RichTextStyle style) {
        this.style = style;
    }
}
