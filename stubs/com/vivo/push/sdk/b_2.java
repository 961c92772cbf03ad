/*
 * Stand-in for vivo's OpenClientPushMessageReceiver (obfuscated as sdk.b_2): a broadcast with a
 * regId reaches a(Context, regId), one with a clicked notification a(Context, e.b_2).
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class b_2 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("regId")) {
            a(context, intent.getStringExtra("regId"));
        } else if (intent.hasExtra("notification")) {
            a(context, (com.vivo.push.e.b_2) intent.getSerializableExtra("notification"));
        }
    }

    public void a(Context context, String regId) {
    }

    public void a(Context context, com.vivo.push.e.b_2 message) {
    }
}
