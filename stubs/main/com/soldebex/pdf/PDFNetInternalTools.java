package com.soldebex.pdf;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the PDF SDK's internal tools (the SDK cannot be had here): its log, written to
 * java.util.logging. Level 1 is debug, 2 info, 3 warning, 4 error.
 */
public class PDFNetInternalTools {
    private static final Logger LOG = Logger.getLogger("PDFNet");

    public static void LogMessage(int level, String message, String file, int line) {
        Level l = level >= 4 ? Level.SEVERE : level == 3 ? Level.WARNING : level == 2 ? Level.INFO : Level.FINE;
        LOG.log(l, file + ":" + line + " " + message);
    }
}
