/*
 * Push handler for vivo devices, holding the context from PushConfig.Builder.addVivo for its
 * support check. isSupported rejects a null context, then asks the vivo SDK, and treats any
 * exception as unsupported. startPush makes two SDK calls on the context passed to it, the second
 * with a VivoPushOpenCallback.
 */
package com.zallarix.pushservice.sdk.handler;

import android.content.Context;

import com.zallarix.pushservice.sdk.channel.VivoPushOpenCallback;
import com.zallarix.pushservice.sdk.log.Logger;
import com.vivo.push.c_2;

public class VivoPushHandler extends PushHandler {

    /**
     * Only isSupported reads this field; startPush uses its own context parameter.
     */
    private Context context;

    public VivoPushHandler(Context context) {
        this.context = context;
    }

    @Override
    public String getName() {
        return "vivo";
    }

    @Override
    void startPush(Context context, PushConfig config) {
        c_2.a(context).a();
        c_2.a(context).a(new VivoPushOpenCallback(context));
    }

    @Override
    boolean isSupported() {
        try {
            if (context == null) {
                Logger.error("VivoPush", "vivo push context should not be null");
                return false;
            }
            if (!c_2.a(context).c()) {
                Logger.error("VivoPush", "vivo push is not support");
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("VivoPush", "vivo push check is support catch exception " + e.getMessage());
        }
        return false;
    }

    @Override
    String[] getRequiredPermissions() {
        return null;
    }
}
