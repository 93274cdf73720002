/*
 * Writes a debug line only while debugEnabled is true. That flag starts from Env.DEBUG.
 */
package com.ads.display;

import com.ads.sdk.core.base.log.FileLogger;

/**
 * App-side debug log, written through FileLogger. A null message is logged as "null".
 */
public class AdLog {
    /**
     * Public and non-final, so any code can turn logging off for the whole process at runtime.
     */
    public static boolean debugEnabled = Env.DEBUG;

    public static void log(String msg) {
        if (debugEnabled) {
            FileLogger.debug(String.valueOf(msg));
        }
    }
}
