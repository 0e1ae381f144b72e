package app.viewer.config;

/**
 * The viewer's log tag.
 */
public class Logging {
    /**
     * All viewer log lines share this one tag, so they filter together.
     */
    public static final String TAG = "Viewer";
}
