/*
 * Stand-in for OPPO's PushManager (mcssdk, obfuscated as com.a.a.a_2): c() the instance,
 * a(Context) whether the device is an OPPO, a(Context, appKey, appSecret, callback) registers and
 * answers through the callback with a regId made from the app key and the device.
 */
package com.a.a;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 c() {
        return instance;
    }

    public static boolean a(Context context) {
        return "oppo".equalsIgnoreCase(Build.BRAND) || "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void a(Context context, String appKey, String appSecret, com.a.a.d.b_2 callback) {
        if (!a(context)) {
            callback.a(-1, "push is not supported on this device");
            return;
        }
        callback.a(0, UUID.nameUUIDFromBytes((appKey + "@" + Build.FINGERPRINT).getBytes()).toString());
    }
}
