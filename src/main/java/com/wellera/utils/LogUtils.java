/*
 * Sends debug, error, info and warning messages to android.util.Log at the matching level. Four
 * base methods do this: d, e, info and warn. Every other method only calls one of them with the
 * same tag and message.
 */
package com.wellera.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. A null message is logged as "null" (Log itself rejects null).
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Aliases such as debug and logDebug add nothing over d. Any change to formatting belongs in
     * the four base methods so that every alias picks it up.
     */
    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void logMessage(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void logWarn(String tag, String msg) {
        warn(tag, msg);
    }
}
