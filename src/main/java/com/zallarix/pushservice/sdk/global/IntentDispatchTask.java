/*
 * Forwards a received intent to ZallarixPushService as an explicit service start, with the same
 * action and extras.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.log.Logger;

/**
 * Hands an intent that PushServiceInvoker received on to ZallarixPushService, with its extras.
 */
public class IntentDispatchTask implements Runnable {
    private Context context;
    private Intent intent;

    public IntentDispatchTask(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        // The copy gets the component, so the received intent is left unchanged.
        Intent service = new Intent(intent);
        service.setClass(context, ZallarixPushService.class);
        try {
            context.startService(service);
        } catch (Exception e) {
            Logger.error("Cannot start ZallarixPushService: " + e);
        }
    }
}
