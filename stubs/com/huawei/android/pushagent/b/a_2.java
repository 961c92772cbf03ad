/*
 * Stand-in for the Huawei push SDK's PushEventReceiver (obfuscated as b.a_2): a REGISTRATION
 * broadcast reaches a(Context, token, extras). The other callbacks are here to be overridden.
 */
package com.huawei.android.pushagent.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;

public class a_2 extends BroadcastReceiver {
    static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            a(context, intent);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    protected void a(Context context, Intent intent) throws UnsupportedEncodingException {
        // Only registration is dispatched here; the Huawei SDK's receiver also routes message and
        // event broadcasts to the other callbacks, which this stub never calls.
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            a(context, new String(intent.getByteArrayExtra("device_token"), "UTF-8"), intent.getExtras());
        }
    }

    public void a(Context context, com.huawei.android.pushagent.b_2.a_2 event, Bundle extras) {
    }

    public void a(Context context, String token) {
    }

    public void a(Context context, String token, Bundle extras) {
        a(context, token);
    }

    public void a(Context context, boolean pushState) {
    }

    public boolean a(Context context, byte[] msg, Bundle extras) {
        return false;
    }

    public void a(Context context, byte[] msg, String data) {
    }
}
