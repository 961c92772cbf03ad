/*
 * Stand-in for the Huawei push SDK's PushManager (obfuscated as b.b_2): a(Context) asks for a
 * token, which comes back, made from the app's package and the device, as a REGISTRATION
 * broadcast to the app's receiver (b.a_2); a/b(Context, boolean) switch normal / notify messages.
 */
package com.huawei.android.pushagent.b;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.UUID;

public class b_2 {
    public static boolean receiveNormalMsg;
    public static boolean receiveNotifyMsg;

    public static void a(Context context) {
        String token = UUID.nameUUIDFromBytes((context.getPackageName() + "@" + Build.FINGERPRINT).getBytes()).toString();
        Intent intent = new Intent(a_2.ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("device_token", token.getBytes());
        intent.putExtra("belongId", context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void a(Context context, boolean enable) {
        receiveNormalMsg = enable;
    }

    public static void b(Context context, boolean enable) {
        receiveNotifyMsg = enable;
    }
}
