/*
 * A static-only helper that sends messages to one shared java.util.logging logger named after the
 * class.
 */
package org.apache.trace;

import java.util.logging.Level;
import java.util.logging.Logger;

// Writes trace messages at the FINEST level.
public final class TraceLogger {
    private static final Logger logger = Logger.getLogger(TraceLogger.class.getName());

    public static void trace(String m) {
        // Checking the level first skips the call when FINEST is disabled.
        if(logger.isLoggable(Level.FINEST)) {
            logger.finest(m);
        }
    }

    private TraceLogger(){

    }
}
