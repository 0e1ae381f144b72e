package app.viewer.support;

/**
 * Shared helpers of the viewer.
 */
public class ViewerUtils {

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
