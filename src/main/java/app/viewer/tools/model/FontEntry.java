package app.viewer.tools.model;

/**
 * A font offered for free text: the name shown, its PostScript name, its family and its file.
 */
public class FontEntry {
    public final String displayName;
    public final String fontName;
    public final String family;
    public final String filePath;

    public FontEntry(String displayName, String fontName, String family, String filePath) {
        this.displayName = displayName;
        // AnnotStyleView matches fonts by this PostScript name.
        this.fontName = fontName;
        this.family = family;
        this.filePath = filePath;
    }
}
