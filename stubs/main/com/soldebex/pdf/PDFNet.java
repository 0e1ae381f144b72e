package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

/**
 * Stand-in for the PDF SDK's entry point (the SDK cannot be had here). {@code initialize} is the
 * SDK's licence check: this stand-in has no licence server and refuses every key. {@code a} is the
 * initialized state the app sets after a successful initialize; until it is set, the stand-in's
 * objects refuse work.
 */
public class PDFNet {
    public static boolean a;

    public static void initialize(String licenseKey) throws PDFNetException {
        throw new PDFNetException("", 0L, "com.soldebex.pdf.PDFNet", "initialize(String)",
                "The license key is not valid.");
    }

    // The engine's caches, fonts, resources and scripting: this stand-in has no engine to set them on.
    public static void setTempPath(String path) {
    }

    public static void setPersistentCachePath(String path) {
    }

    public static void setResourcesPath(String path) {
    }

    public static void addResourceSearchPath(String path) {
    }

    public static void InitAndroidFonts() {
    }

    public static void setViewerCache(int maxCacheSize, boolean onDisk) {
    }

    public static void setColorManagement(int mode) {
    }

    public static void enableJavaScript(boolean enable) {
    }

    public static void setDefaultDiskCachingEnabled(boolean enable) {
    }

    /** Refuses work until the SDK is initialized. */
    public static void checkInitialized(String function) throws PDFNetException {
        if (!a) {
            throw new PDFNetException("", 0L, "com.soldebex.pdf.PDFNet", function,
                    "PDFNet is not initialized.");
        }
    }
}
