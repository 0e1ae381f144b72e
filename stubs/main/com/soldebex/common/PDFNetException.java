package com.soldebex.common;

/**
 * Stand-in for the PDF SDK's exception (the SDK cannot be had here): carries the message the
 * SDK would give, with where it was raised.
 */
public class PDFNetException extends Exception {
    public PDFNetException(String condition, long line, String file, String function, String message) {
        super(message);
    }
}
