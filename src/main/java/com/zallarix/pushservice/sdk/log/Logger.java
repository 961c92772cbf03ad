package com.zallarix.pushservice.sdk.log;

import android.content.Context;
import android.util.Log;

/**
 * The push SDK's static logger (the handlers once named it util.Logger). Debug lines are written
 * only while debugEnabled is set; info, warn and error always are.
 */
public class Logger {
    public static boolean debugEnabled = false;
    private static String tag = "ZallarixPush";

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
        if (debugEnabled) {
            Log.d(logTag, msg);
        }
    }

    public static void info(String msg) {
        Log.i(tag, msg);
    }

    public static void info(String logTag, String msg) {
        Log.i(logTag, msg);
    }

    public static void warn(String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String logTag, String msg) {
        Log.w(logTag, msg);
    }

    public static void error(String msg) {
        Log.e(tag, msg);
    }

    public static void error(String logTag, String msg) {
        Log.e(logTag, msg);
    }
}
