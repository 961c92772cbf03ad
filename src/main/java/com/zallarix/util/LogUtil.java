/*
 * Thin wrappers over android.util.Log. Error, warn, debug and info messages go under one fixed
 * tag, logDebugWithTag takes the caller's tag, and logNoop discards its message.
 */
package com.zallarix.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG_LOG = "uploadSDK";

    public static void logError(String msg) {
        Log.e(TAG_LOG, msg);
    }

    public static void logDebugWithTag(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logWarn(String msg) {
        Log.w(TAG_LOG, msg);
    }

    public static void logDebug(String msg) {
        Log.d(TAG_LOG, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG_LOG, msg);
    }

    public static void logNoop(String msg) {
    }
}
