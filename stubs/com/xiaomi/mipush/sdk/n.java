/*
 * Stand-in for Xiaomi's PushMessageReceiver (obfuscated as n): a command result (i) reaches
 * a(Context, i) and, for "register", b(Context, i); a message (j) reaches a(Context, j). The other
 * callbacks are here to be overridden.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class n extends BroadcastReceiver {
    static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_COMMAND = "command";
    static final String EXTRA_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        i command = (i) intent.getSerializableExtra(EXTRA_COMMAND);
        if (command != null) {
            a(context, command);
            if ("register".equals(command.a())) {
                b(context, command);
            }
        }
        j message = (j) intent.getSerializableExtra(EXTRA_MESSAGE);
        if (message != null) {
            a(context, message);
        }
    }

    public void a(Context context, j message) {
    }

    public void b(Context context, j message) {
    }

    public void c(Context context, j message) {
    }

    public void d(Context context, j message) {
    }

    public void a(Context context, i commandMessage) {
    }

    public void b(Context context, i commandMessage) {
    }
}
