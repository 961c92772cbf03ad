/*
 * Wrappers that write a message to the Android log at debug, warn or error level under the tag
 * CrashSdk.
 */
package com.zallarix.crash;

import android.util.Log;

public class CrashLog {
    public static void debug(String msg) {
        Log.d("CrashSdk", msg);
    }

    public static void warn(String msg) {
        Log.w("CrashSdk", msg);
    }

    public static void error(String msg) {
        Log.e("CrashSdk", msg);
    }
}
