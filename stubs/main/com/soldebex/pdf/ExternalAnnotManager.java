package com.soldebex.pdf;

/**
 * Stand-in for the PDF SDK's external annotation manager (the SDK cannot be had here). The
 * collaboration service it talks to is not part of this stand-in, so its calls are refused.
 * {@code a} is its handle.
 */
public class ExternalAnnotManager {
    public long a;

    private static UnsupportedOperationException refused(String function) {
        return new UnsupportedOperationException(function + ": no external annotation manager in this stand-in");
    }

    public static String GetNextRedoInfo(long handle) {
        throw refused("GetNextRedoInfo");
    }

    public static String GetNextUndoInfo(long handle) {
        throw refused("GetNextUndoInfo");
    }

    public static String TakeSnapshot(long handle, String path) {
        throw refused("TakeSnapshot");
    }

    public static long JumpToAnnotWithID(long handle, String id) {
        throw refused("JumpToAnnotWithID");
    }
}
