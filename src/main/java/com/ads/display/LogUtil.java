/*
 * Forwards every message to AdLog.log, so the same debugEnabled switch silences it.
 */
package com.ads.display;

/**
 * Log helper of AdDispatcher; the same log as AdLog (through FileLogger).
 */
public class LogUtil {
    public static void log(String msg) {
        AdLog.log(msg);
    }
}
