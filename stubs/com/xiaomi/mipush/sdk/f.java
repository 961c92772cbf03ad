/*
 * Stand-in for Xiaomi's MiPushClient (obfuscated as f): a(Context, appId, appKey) registers, and
 * the result, a regId made from the app id and the device, comes back as a "register" command
 * broadcast to the app's receiver (n).
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.UUID;

public class f {
    public static void a(Context context, String appId, String appKey) {
        ArrayList<String> args = new ArrayList<>();
        args.add(UUID.nameUUIDFromBytes((appId + "@" + Build.FINGERPRINT).getBytes()).toString());
        Intent intent = new Intent(n.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(n.EXTRA_COMMAND, new i("register", args, 0));
        context.sendBroadcast(intent);
    }
}
