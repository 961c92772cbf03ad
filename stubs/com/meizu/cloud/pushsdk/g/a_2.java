/*
 * Stand-in for Meizu's system check (obfuscated as pushsdk.g.a_2): a() is true on a device whose
 * brand or manufacturer is Meizu.
 */
package com.meizu.cloud.pushsdk.g;

import android.os.Build;

public class a_2 {
    public static boolean a() {
        return "meizu".equalsIgnoreCase(Build.BRAND) || "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
