/*
 * Logs four callbacks of its base class com.a.a.d.b_2 under the tag OppoPush. On the two-argument
 * result with code 0, it saves msg plus the suffix _4 as the device id through AppBindingStore,
 * using the Context given to the constructor.
 */
package com.zallarix.pushservice.sdk.channel;

import android.content.Context;

import com.zallarix.pushservice.sdk.AppBindingStore;
import com.zallarix.pushservice.sdk.log.Logger;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;

public class OppoPushCallback extends com.a.a.d.b_2 {
    /**
     * Kept from the constructor and passed unchanged to saveBoundInfo when registration succeeds.
     */
    private Context context = null;

    public OppoPushCallback(Context context) {
        this.context = context;
    }

    private static void log(String msg) {
        Logger.debug("OppoPush", msg);
    }

    @Override
    public void a(int code) {
        log("on unregister.");
    }

    @Override
    public void a(int code, String msg) {
        // Only code 0 saves anything, and msg is then the token; for example, msg abc is stored as
        // deviceId abc_4.
        if (code == 0) {
            log("register success, token: " + msg);

            BoundApplicationInfo bi = new BoundApplicationInfo();
            bi.deviceId = msg + "_4";
            AppBindingStore.saveBoundInfo(bi, context);
        } else {
            log("register fail, code: " + code + ", msg: " + msg);
        }
    }

    @Override
    public void a(int code, int status) {
        log("push status is got, code: " + code + ", status: " + status);
    }

    @Override
    public void b(int code, int status) {
        log("notification status is got, code: " + code + ", status: " + status);
    }
}
