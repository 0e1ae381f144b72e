package com.soldebex.sdf;

/**
 * Stand-in for the PDF SDK's low-level document (the SDK cannot be had here): its save modes.
 */
public class SDFDoc {
    public enum a_2 {
        REMOVE_UNUSED,
        INCREMENTAL
    }
}
