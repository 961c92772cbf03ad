/*
 * Stand-in for Meizu's DebugLogger (obfuscated as cloud.a.a_2): a(tag, msg) logs at debug level.
 */
package com.meizu.cloud.a;

import android.util.Log;

public class a_2 {
    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }
}
