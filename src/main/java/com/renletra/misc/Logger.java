/*
 * Writes every message to the platform log, at the level its method names. Each method checks
 * GlobalConfig.logEnabled at call time, so changing the flag affects the next message at once. The
 * overloads differ only in level and in whether the caller supplies the tag.
 */
package com.renletra.misc;

import android.util.Log;

/**
 * The community SDK's log: writes to logcat, under the given tag or "renletra", while
 * GlobalConfig.logEnabled is set.
 */
public class Logger {

    /**
     * Tag for the overloads that take only a message.
     */
    private static final String TAG = "renletra";

    public static void verbose(String msg) {
        if (GlobalConfig.logEnabled) Log.v(TAG, msg);
    }

    public static void log(String msg) {
        // Debug level; d, debug and logWithTag log at the same level under the caller's tag.
        if (GlobalConfig.logEnabled) Log.d(TAG, msg);
    }

    public static void logWithTag(String tag, String msg) {
        if (GlobalConfig.logEnabled) Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (GlobalConfig.logEnabled) Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (GlobalConfig.logEnabled) Log.d(tag, msg);
    }

    public static void info(String msg) {
        if (GlobalConfig.logEnabled) Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (GlobalConfig.logEnabled) Log.i(tag, msg);
    }

    public static void warn(String msg) {
        if (GlobalConfig.logEnabled) Log.w(TAG, msg);
    }

    public static void error(String msg) {
        if (GlobalConfig.logEnabled) Log.e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        if (GlobalConfig.logEnabled) Log.e(tag, msg);
    }
}
