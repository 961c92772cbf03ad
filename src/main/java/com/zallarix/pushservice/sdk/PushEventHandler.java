package com.zallarix.pushservice.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

/**
 * The app's push events. PushStarter stores the subclass's name and AppBindingStore makes it by
 * reflection, so a subclass keeps a public no-arg constructor.
 */
public class PushEventHandler {
    public void onBindSuccessEvent(BoundApplicationInfo info, Context context) {
    }

    /**
     * A tap on a common message's notification opens the app.
     */
    public void onClickCommonMessageEvent(Bundle bundle, PushMessage message, Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }

    public void onReceiveCustomMessageEvent(PushMessage message, Context context) {
    }

    public PushResponse onReceiveCommonMessageEvent(PushMessage message, Context context) {
        return new PushResponse();
    }
}
