package com.soldebex.common;

/**
 * Stand-in for the PDF SDK's cache of recently used documents (the SDK cannot be had here). The
 * SDK keeps per-document data (such as page thumbnails) there; this stand-in caches nothing, so
 * dropping a document's entry has nothing to remove.
 */
public class RecentlyUsedCache {

    public static void RemoveDocument(String documentPath) {
    }
}
