/*
 * Extends com.huawei.android.pushagent.b.a_2 and wraps its callbacks with debug logging, calling
 * super in each. The three-argument token callback is the only one that stores state: it saves the
 * token with the suffix _1 as the device id through AppBindingStore. The two-argument token
 * callback only logs, so a token delivered that way is not saved here.
 */
package com.zallarix.pushservice.sdk.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zallarix.pushservice.sdk.AppBindingStore;
import com.zallarix.pushservice.sdk.log.Logger;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;

import java.io.UnsupportedEncodingException;

public class ZallarixHWMessageReceiver extends com.huawei.android.pushagent.b.a_2 {
    @Override
    protected void a(Context context, Intent intent) throws UnsupportedEncodingException {
        super.a(context, intent);
    }

    @Override
    public void a(Context context, com.huawei.android.pushagent.b_2.a_2 event, Bundle extras) {
        // Reads pushMsg and then renders the whole bundle before super.a runs, so extras must be
        // non-null here.
        Logger.debug("onEvent, event=" + event.name() + ", " + event.hashCode() + ", " + event
                + ", bundle=" + extras.getString("pushMsg"));
        Logger.debug("onEvent, detail bundle=" + extras.toString());
        super.a(context, event, extras);
    }

    @Override
    public void a(Context context, String token) {
        super.a(context, token);
        Logger.debug("onToken, data=" + token);
    }

    @Override
    public void a(Context context, String token, Bundle extras) {
        // super runs before the save; for example, token t1 becomes deviceId t1_1.
        super.a(context, token, extras);
        Logger.debug("hw receiver , token = " + token + ",belongId = " + extras.getString("belongId"));

        Logger.info("SUFFIX", "getRegisteredDeviceInfo: set HW suffix _1");
        BoundApplicationInfo bi = new BoundApplicationInfo();
        bi.deviceId = token + "_1";
        AppBindingStore.saveBoundInfo(bi, context);
    }

    @Override
    public void a(Context context, boolean pushState) {
        super.a(context, pushState);
        Logger.debug("onPushState, data=" + pushState);
    }

    @Override
    public boolean a(Context context, byte[] msg, Bundle extras) {
        // new String(msg) decodes the bytes with the platform default charset.
        Logger.debug("onPushMsg, data1=" + new String(msg) + ", bundle=" + extras.getString("pushMsg"));
        return super.a(context, msg, extras);
    }

    @Override
    public void a(Context context, byte[] msg, String data) {
        Logger.debug("onPushMsg, data2=" + data);
        super.a(context, msg, data);
    }
}
