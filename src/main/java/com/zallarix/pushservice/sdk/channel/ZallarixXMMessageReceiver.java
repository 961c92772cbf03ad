/*
 * Extends com.xiaomi.mipush.sdk.n; each callback calls super and adds logging. b(Context, i) is
 * the only path that stores state: when the command string is register and c() is 0, the first
 * element of b() gets the suffix _2 and is saved as the device id. The click callback b(Context,
 * j) logs the title, one chosen text field and every extra entry.
 */
package com.zallarix.pushservice.sdk.channel;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.AppBindingStore;
import com.zallarix.pushservice.sdk.log.Logger;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.xiaomi.mipush.sdk.i;
import com.xiaomi.mipush.sdk.j;
import com.xiaomi.mipush.sdk.n;

import java.util.List;
import java.util.Map;

public class ZallarixXMMessageReceiver extends n {
    @Override
    public void d(Context context, j message) {
        Logger.debug("ZallarixXMMessageReceiver(onReceiveMessage):" + message.toString());
        super.d(context, message);
    }

    @Override
    public void c(Context context, j message) {
        super.c(context, message);
        // A null map from n() is logged as a count of 0 instead of being dereferenced.
        Logger.debug("onNotificationMessageArrived is called. " + message.c() + ","
                + (message.n() == null ? 0 : message.n().size()));
    }

    @Override
    public void b(Context context, j message) {
        super.b(context, message);
        String mTitle = message.c();
        String mDescription = null;
        String mContent = null;
        String mTarget = null;
        // Only the first non-empty of these fields is kept
        if (!TextUtils.isEmpty(message.f())) {
            mContent = message.f();
        } else if (!TextUtils.isEmpty(message.d())) {
            mDescription = message.d();
        } else if (!TextUtils.isEmpty(message.e())) {
            mTarget = message.e();
        }

        // Two of the three chosen values are always null in this log; for example, with f() empty
        // and d() set to desc, it prints title;null;desc;null.
        Logger.debug("ZallarixXMMessageReceiver(onNotificationMessageClicked):" + mTitle + ";"
                + mContent + ";" + mDescription + ";" + mTarget);

        // Each extra key and value pair is logged on its own line; a null map logs nothing.
        if (message.n() != null) {
            for (Map.Entry<String, String> entry : message.n().entrySet()) {
                Logger.info("onNotificationMessageArrived," + entry.getKey() + " " + entry.getValue());
            }
        }
    }

    @Override
    public void a(Context context, i commandMessage) {
        Logger.debug("ZallarixXMMessageReceiver(onCommandResult):" + commandMessage.toString());
        super.a(context, commandMessage);
    }

    @Override
    public void b(Context context, i commandMessage) {
        Logger.debug("onReceiveRegisterResult is called. " + commandMessage.toString());
        super.b(context, commandMessage);
        String command = commandMessage.a();
        if ("register".equals(command)) {
            // Other command strings and non-zero codes fall through without saving. args must hold
            // at least one element here; for example, [id9] saves deviceId id9_2.
            if (commandMessage.c() == 0) {
                List args = commandMessage.b();
                Logger.info("SUFFIX", "getRegisteredDeviceInfo: set XM suffix _2");
                BoundApplicationInfo bi = new BoundApplicationInfo();
                bi.deviceId = args.get(0) + "_2";
                AppBindingStore.saveBoundInfo(bi, context);
            }
        }

    }

    @Override
    public void a(Context context, j message) {
        Logger.debug("ZallarixXMMessageReceiver(onReceivePassThroughMessage):" + message.toString());
        super.a(context, message);
    }
}
