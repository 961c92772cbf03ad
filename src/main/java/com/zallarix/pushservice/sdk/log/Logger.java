/*
 * Writes through android.util.Log.println under a shared tag that init may replace. Each level has
 * one method with the shared tag and one with the caller's tag.
 */
package com.zallarix.pushservice.sdk.log;

import android.content.Context;
import android.util.Log;

/**
 * The push SDK's static logger. Debug lines are written
 * only while debugEnabled is set; info, warn and error always are. A null message logs "null".
 */
public class Logger {
    public static boolean debugEnabled = false;
    /**
     * Default tag, kept when init is given a null tag.
     */
    private static String tag = "ZallarixPush";

    /**
     * Keeps the current tag; the context is not used.
     */
    public static void init(Context context) {
        init(context, null);
    }

    public static void init(Context context, String newTag) {
        if (newTag != null) {
            tag = newTag;
        }
    }

    public static void debug(String msg) {
        debug(tag, msg);
    }

    public static void debug(String logTag, String msg) {
        // Read on every call, so changing debugEnabled takes effect at once.
        if (debugEnabled) {
            Log.println(Log.DEBUG, logTag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        Log.println(Log.INFO, tag, String.valueOf(msg));
    }

    public static void info(String logTag, String msg) {
        Log.println(Log.INFO, logTag, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.println(Log.WARN, tag, String.valueOf(msg));
    }

    public static void warn(String logTag, String msg) {
        Log.println(Log.WARN, logTag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.println(Log.ERROR, tag, String.valueOf(msg));
    }

    public static void error(String logTag, String msg) {
        Log.println(Log.ERROR, logTag, String.valueOf(msg));
    }
}
