/*
 * Carries one redaction request: its fixed mode plus mutable lists of page numbers and of regions,
 * each region pairing an Integer with a list of Doubles.
 */
package app.viewer.model;

import android.util.Pair;

import java.util.ArrayList;

public class RedactionSession {
    public enum RedactMode {
        REDACT_BY_PAGE,
        REDACT_BY_SEARCH,
        REDACT_BY_SEARCH_OPEN_SHEET,
        REDACT_BY_SEARCH_ITEM_CLICKED,
        REDACT_BY_SEARCH_CLOSE_CLICKED
    }

    public final RedactMode mode;
    public ArrayList<Integer> pageNumbers = new ArrayList<>();

    public ArrayList<Pair<Integer, ArrayList<Double>>> regions = new ArrayList<>();

    public RedactionSession(RedactMode mode) {
        this.mode = mode;
    }
}
