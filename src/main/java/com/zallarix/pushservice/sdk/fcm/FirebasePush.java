/*
 * Static hub that passes Firebase push events to the host app on the main thread. init stores the
 * token listener and forwards the string from FirebaseInstanceId.a().d() at once if it is not
 * null. The two messaging services call dispatchToken and dispatchMessage as events arrive. Both
 * dispatch methods drop the event when no listener is set or the text is empty. The listeners are
 * static fields for the whole process, so each new setter or init call replaces the previous one.
 */
package com.zallarix.pushservice.sdk.fcm;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.log.Logger;
import com.google.firebase.iid.FirebaseInstanceId;

public class FirebasePush {

    private static TokenListener tokenListener;
    private static MessageListener messageListener;

    public static void setMessageListener(MessageListener messageListener) {
        FirebasePush.messageListener = messageListener;
    }

    public static void log(String msg) {
        Logger.debug("FireBasePush",msg);
    }

    /**
     * @return 返回true，则手机支持；返回false则不支持
     */
    public static boolean init(Activity activity, TokenListener tokenListener) {

        // Devices below API 14 report that push is unsupported, and no listener is stored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return false;


        if (tokenListener != null) {
            FirebasePush.tokenListener = tokenListener;
            String apptoken = FirebaseInstanceId.a().d();
            if (apptoken != null) {
                dispatchToken(apptoken);
            }
        } else {
            // A null listener makes init fail, and any listener set earlier stays in place.
            return false;
        }
        return true;

    }


    public static void dispatchToken(final String token) {
        if (tokenListener != null && !TextUtils.isEmpty(token)) {
            FirebasePush.log("update token " + token);
            // Posting to the main looper means the listener runs on the UI thread even when the
            // caller is a service thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    tokenListener.onToken(token);
                }
            });
        }

    }

    public static void dispatchMessage(final String message) {
        if (messageListener != null && !TextUtils.isEmpty(message)) {
            FirebasePush.log("receiveMsg msg " + message);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    messageListener.onMessage(message);
                }
            });
        }

    }


}
