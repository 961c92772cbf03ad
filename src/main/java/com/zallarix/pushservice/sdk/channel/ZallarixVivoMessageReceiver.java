/*
 * Stores the regId from its registration callback as a device id with the suffix _6, the same
 * suffix VivoPushOpenCallback uses. For the other callback it only logs the message id and
 * content.
 */
package com.zallarix.pushservice.sdk.channel;

import android.content.Context;

import com.zallarix.pushservice.sdk.AppBindingStore;
import com.zallarix.pushservice.sdk.log.Logger;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;

public class ZallarixVivoMessageReceiver extends com.vivo.push.sdk.b_2 {

    @Override
    public void a(Context context, String regId) {
        Logger.info("SUFFIX", "getRegisteredDeviceInfo: set VV suffix _6");
        BoundApplicationInfo bi = new BoundApplicationInfo();
        // For example, regId r1 is stored as deviceId r1_6.
        bi.deviceId = regId + "_6";
        AppBindingStore.saveBoundInfo(bi, context);
    }

    @Override
    public void a(Context context, com.vivo.push.e.b_2 message) {
        String content = message.o();
        Logger.info("ZallarixVivoMsgReceiver", "vivo push click message msgId is " + message.f() + " msg content is " + content);
    }
}
