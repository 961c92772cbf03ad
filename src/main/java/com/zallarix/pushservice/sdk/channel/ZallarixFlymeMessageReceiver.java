/*
 * Extends com.meizu.cloud.pushsdk.a_2 and overrides its callbacks, mostly just to log them. The
 * only one that changes state takes a registration status object, builds a BoundApplicationInfo
 * from registerStatus.c() with the suffix _3 and saves it through AppBindingStore. showToast is
 * shared by three callbacks: with PushConfig.debugMode set it posts a long Toast, otherwise it
 * only logs the text. onReceive, peekService and b(Context, Intent) still call the superclass, so
 * its own handling runs alongside the added logging.
 */
package com.zallarix.pushservice.sdk.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.zallarix.pushservice.sdk.AppBindingStore;
import com.syrario.myz.R;
import com.zallarix.pushservice.sdk.global.PushConfig;
import com.zallarix.pushservice.sdk.log.Logger;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.meizu.cloud.pushsdk.f.b.d;
import com.meizu.cloud.pushsdk.f.b.e;
import com.meizu.cloud.pushsdk.f.b.f;

public class ZallarixFlymeMessageReceiver extends com.meizu.cloud.pushsdk.a_2 {

    /**
     * A Toast must be shown on the main thread, so the Handler is bound to context.getMainLooper()
     * rather than the caller's looper, and the text is posted instead of shown directly.
     */
    private void showToast(final Context context, final String text) {
        if (PushConfig.debugMode) {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Logger.info(text);
        }
    }

    @Override
    public void a(Context context, Intent intent) {
        Logger.debug("comsince", "flyme3 onMessage ");
        showToast(context, "flyme3 onMessage " + intent.getExtras().toString());
    }

    @Override
    public void b(Context context, String message) {
        Logger.debug("comsince", "onMessage " + message);
    }

    @Override
    @Deprecated
    public void a(Context context, boolean success) {
        // Unlike the status callbacks below, these two deprecated ones also pass their text to
        // showToast.
        Logger.debug("comsince", "onUnRegister " + success);
        showToast(context, context.getPackageName() + " onUnRegister " + success);
    }

    @Override
    @Deprecated
    public void a(Context context, String pushId) {
        Logger.debug("comsince", "onRegister pushID " + pushId);
        showToast(context, "receive pushID " + pushId);
    }

    @Override
    public void a(Context context, com.meizu.cloud.pushsdk.f.b.c registerStatus) {
        // Logs a(), b() and the package, but the id that gets stored comes from c(), not from the
        // a() value printed in the SUFFIX line.
        Logger.debug("FlymeRegisterStatus", registerStatus.toString() + "," + registerStatus.a() + "," + registerStatus.b() + "," + context.getPackageName());
        Logger.info("SUFFIX", "getRegisteredDeviceInfo: set MZ suffix _3 " + registerStatus.a());
        BoundApplicationInfo bi = new BoundApplicationInfo();
        // For example, c() returning xyz is stored as deviceId xyz_3; other fields of bi are left
        // as the constructor sets them.
        bi.deviceId = registerStatus.c() + "_3";
        AppBindingStore.saveBoundInfo(bi, context);
    }

    @Override
    public void a(Context context, f unRegisterStatus) {
        Logger.debug("comsince", "onUnRegisterStatus " + unRegisterStatus + " " + context.getPackageName());

    }

    @Override
    public void a(Context context, d subAliasStatus) {
        Logger.debug("comsince", "onSubAliasStatus " + subAliasStatus + " " + context.getPackageName());
    }

    @Override
    public void a(Context context, e subTagsStatus) {
        Logger.debug("comsince", "onSubTagsStatus " + subTagsStatus + " " + context.getPackageName());

    }

    @Override
    public void a(Context context, com.meizu.cloud.pushsdk.f.b.b_2 pushStatus) {
        Logger.debug("comsince", "onPushStatus: " + pushStatus.b());
    }

    @Override
    public void a(Context context, String title, String content, String selfDefineContentString) {
        // The three notification callbacks log through com.meizu.cloud.a.a_2.a instead of Logger;
        // only the click callback also writes to Logger.
        com.meizu.cloud.a.a_2.a("comsince", "onNotificationArrived title " + title + "content " + content + " selfDefineContentString " + selfDefineContentString);

    }

    @Override
    public void b(Context context, String title, String content, String selfDefineContentString) {
        com.meizu.cloud.a.a_2.a("comsince", "onNotificationClicked title " + title + "content " + content + " selfDefineContentString " + selfDefineContentString);
        Logger.info("comsince", "onNotificationClicked title " + title + "content " + content + " selfDefineContentString " + selfDefineContentString);
    }

    @Override
    public void c(Context context, String title, String content, String selfDefineContentString) {
        com.meizu.cloud.a.a_2.a("comsince", "onNotificationDeleted title " + title + "content " + content + " selfDefineContentString " + selfDefineContentString);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class handling runs first, and only the action is logged afterwards.
        super.onReceive(context, intent);
        com.meizu.cloud.a.a_2.a("comsince", "onReceive " + intent.getAction());
    }

    @Override
    public IBinder peekService(Context myContext, Intent service) {
        com.meizu.cloud.a.a_2.a("comsince", "peekService ");
        // Returns whatever the base class returns; the only addition is the log line.
        return super.peekService(myContext, service);
    }

    @Override
    public void b(Context context, Intent intent) {
        // The superclass call comes before the log, as in onReceive.
        super.b(context, intent);
        com.meizu.cloud.a.a_2.a("comsince", "onHandleIntent ");
    }

    @Override
    public void a(com.meizu.cloud.pushsdk.e.b_2 notification) {
        // Both icons set on the notification come from the app's R.drawable.
        notification.b(R.drawable.flyme_status_ic_notification);
        notification.a(R.drawable.mz_push_notification_small_icon);
    }

    @Override
    public void c(Context context, final String message) {
        com.meizu.cloud.a.a_2.a("comsince", "onNotifyMessageArrived messsage " + message);
    }
}
