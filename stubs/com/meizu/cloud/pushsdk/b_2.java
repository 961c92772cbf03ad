/*
 * Stand-in for Meizu's PushManager (obfuscated as pushsdk.b_2): a(Context, appId, appKey)
 * registers, and the status, with a pushId made from the app id and the device, comes back as a
 * REGISTER.FEEDBACK broadcast to the app's receiver (pushsdk.a_2).
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.meizu.cloud.pushsdk.f.b.c;

import java.util.UUID;

public class b_2 {
    public static void a(Context context, String appId, String appKey) {
        String pushId = UUID.nameUUIDFromBytes((appId + "@" + Build.FINGERPRINT).getBytes()).toString();
        Intent intent = new Intent(a_2.ACTION_REGISTER_FEEDBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(a_2.EXTRA_REGISTER_STATUS, new c("200", "register success", pushId));
        context.sendBroadcast(intent);
    }
}
