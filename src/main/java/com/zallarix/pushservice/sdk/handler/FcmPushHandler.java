/*
 * Push handler that registers with Firebase through FirebasePush. It forwards the received token
 * and each incoming message to AppBindingStore, together with the context given at start. It is
 * supported on API level 14 and above and asks for no runtime permissions.
 */
package com.zallarix.pushservice.sdk.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.zallarix.pushservice.sdk.AppBindingStore;
import com.zallarix.pushservice.sdk.fcm.FirebasePush;
import com.zallarix.pushservice.sdk.fcm.MessageListener;
import com.zallarix.pushservice.sdk.fcm.TokenListener;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;
import com.zallarix.pushservice.sdk.log.Logger;

public class FcmPushHandler extends PushHandler {
    @Override
    public String getName() {
        return "fcm";
    }

    @Override
    void startPush(final Context context, PushConfig config) {
        Logger.info("use FCM push");
        // init takes an Activity, so the context reaching startPush must be an Activity or this
        // cast throws ClassCastException.
        FirebasePush.init((Activity)context, new TokenListener() {
            @Override
            public void onToken(String token) {
                BoundApplicationInfo appInfo = new BoundApplicationInfo();
                // The device id is the token with the fixed suffix "_5" appended; for example,
                // token "abc" becomes "abc_5".
                appInfo.deviceId = token + "_5";
                AppBindingStore.onBound(appInfo, context);
            }
        });


        FirebasePush.setMessageListener(new MessageListener() {
            @Override
            public void onMessage(String data) {
                PushMessage msg = new PushMessage();
                // The message string is turned into payload bytes using the platform default
                // charset.
                msg.payload = data.getBytes();
                AppBindingStore.onMessage(msg, context);
            }
        });
    }

    @Override
    boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    @Override
    String[] getRequiredPermissions() {
        return null;
    }
}
