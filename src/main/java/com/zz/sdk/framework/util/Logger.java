/*
 * Acts as a thin static front for android.util.Log. The short names d, exception and
 * printException forward to the long ones, so all output passes through debug, verbose, info, warn
 * or error. debugEnabled is a public mutable static that is read on every call, so changing it
 * affects later debug and verbose calls at once. info, warn and error always log.
 */
package com.zz.sdk.framework.util;

import android.util.Log;

/**
 * SDK日志: writes through android.util.Log; debug and verbose output only while debugEnabled.
 */
public class Logger {

    private static final String TAG = "DSP";
    /** 调试模式 */
    public static boolean debugEnabled = true;

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) Log.d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        // A null throwable makes Log.v log the message alone.
        verbose(tag, msg, null);
    }

    public static void verbose(String tag, String msg, Throwable t) {
        if (debugEnabled) Log.v(tag, msg, t);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void error(Throwable t) {
        // Uses the fixed DSP tag, with the throwable's toString as the message; a null throwable
        // gives the message "null".
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void exception(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void exception(Throwable t) {
        error(t);
    }

    public static void printException(Throwable t) {
        error(t);
    }
}
