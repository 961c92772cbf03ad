/*
 * Turns each start of this service into one push event for the app, chosen by the BROADCAST_ACTION
 * extra. A bind success is saved through AppBindingStore.saveBoundInfo, a received message goes to
 * AppBindingStore.onMessage, and a notification click goes to the handler that
 * AppBindingStore.getEventHandler returns. Every start ends by stopping only itself.
 */
package com.zallarix.pushservice.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zallarix.pushservice.sdk.log.Logger;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

/**
 * Exported, so that the app that hosts the push service can start it (BroadcastUtil
 * .startResponseService). It turns the intent's BROADCAST_ACTION into the app's push events.
 */
public class ResponseService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so it offers no binder.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches none of the branches below, so the
        // service just stops.
        String action = intent == null ? null : intent.getStringExtra("BROADCAST_ACTION");
        Logger.debug("ResponseService", "action: " + action);
        if ("com.zallarix.pushservice.sdk.event.BIND_APPLICATION_SUCCESS".equals(action)) {
            AppBindingStore.saveBoundInfo((BoundApplicationInfo) intent.getSerializableExtra("BOUNDED_APPLICATION_INFO"), this);
        } else if ("com.zallarix.pushservice.sdk.event.RECEIVE_PUSH_MESSAGE".equals(action)) {
            AppBindingStore.onMessage((PushMessage) intent.getSerializableExtra("APP_PUSH_MESSAGE"), this);
        } else if (AppBindingStore.ACTION_CLICK.equals(action)) {
            PushEventHandler handler = AppBindingStore.getEventHandler(this);
            // With no stored handler the click is dropped.
            if (handler != null) {
                handler.onClickCommonMessageEvent(intent.getExtras(), (PushMessage) intent.getSerializableExtra("APP_PUSH_MESSAGE"), this);
            }
        }
        // stopSelf(startId) stops the service only if no later start has come in, so a start that
        // arrives meanwhile is not cut off; START_NOT_STICKY keeps the system from restarting the
        // service on its own.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
