/*
 * Stand-in for Meizu's MzPushMessageReceiver (obfuscated as pushsdk.a_2): onReceive hands the
 * intent to b(Context, Intent), which gives a REGISTER.FEEDBACK status to a(Context, f.b.c). The
 * other callbacks are here to be overridden.
 */
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.f.b.c;
import com.meizu.cloud.pushsdk.f.b.d;
import com.meizu.cloud.pushsdk.f.b.e;
import com.meizu.cloud.pushsdk.f.b.f;

public class a_2 extends BroadcastReceiver {
    static final String ACTION_REGISTER_FEEDBACK = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    static final String EXTRA_REGISTER_STATUS = "registerStatus";

    @Override
    public void onReceive(Context context, Intent intent) {
        b(context, intent);
    }

    public void b(Context context, Intent intent) {
        // Only the register feedback action is dispatched; Meizu's receiver also routes messages,
        // notifications and the other status broadcasts to the callbacks below, which this stub
        // leaves uncalled.
        if (ACTION_REGISTER_FEEDBACK.equals(intent.getAction())) {
            a(context, (c) intent.getSerializableExtra(EXTRA_REGISTER_STATUS));
        }
    }

    public void a(Context context, Intent intent) {
    }

    public void b(Context context, String message) {
    }

    @Deprecated
    public void a(Context context, boolean success) {
    }

    @Deprecated
    public void a(Context context, String pushId) {
    }

    public void a(Context context, c registerStatus) {
    }

    public void a(Context context, f unRegisterStatus) {
    }

    public void a(Context context, d subAliasStatus) {
    }

    public void a(Context context, e subTagsStatus) {
    }

    public void a(Context context, com.meizu.cloud.pushsdk.f.b.b_2 pushStatus) {
    }

    public void a(Context context, String title, String content, String selfDefineContentString) {
    }

    public void b(Context context, String title, String content, String selfDefineContentString) {
    }

    public void c(Context context, String title, String content, String selfDefineContentString) {
    }

    public void a(com.meizu.cloud.pushsdk.e.b_2 notification) {
    }

    public void c(Context context, String message) {
    }
}
