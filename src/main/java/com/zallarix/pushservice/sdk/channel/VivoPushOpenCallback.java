/*
 * Handles the single int-state callback of com.vivo.push.a_2. A non-zero state is logged as a
 * failure and ends the call. State 0 reads the regId through c_2 for the stored context and saves
 * it as a device id with the suffix _6.
 */
package com.zallarix.pushservice.sdk.channel;

import android.content.Context;

import com.zallarix.pushservice.sdk.AppBindingStore;
import com.zallarix.pushservice.sdk.log.Logger;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.vivo.push.c_2;

public class VivoPushOpenCallback implements com.vivo.push.a_2 {
    private Context context;

    public VivoPushOpenCallback(Context context) {
        this.context = context;
    }

    @Override
    public void a(int state) {
        if (state != 0) {
            Logger.warn("ZallarixVivoPushAction",
                    "open vivo push failed state code is "
                            + state);
            // Returning here means no binding is saved for any non-zero state, so a failed open
            // leaves the stored device id untouched.
            return;
        }

        Logger.warn("ZallarixVivoPushAction", "open vivo push successfully");
        // The regId is read for the context kept at construction and saved with suffix _6,
        // matching ZallarixVivoMessageReceiver.
        String regId = c_2.a(context).b();
        BoundApplicationInfo bi = new BoundApplicationInfo();
        bi.deviceId = regId + "_6";
        AppBindingStore.saveBoundInfo(bi, context);
    }
}
