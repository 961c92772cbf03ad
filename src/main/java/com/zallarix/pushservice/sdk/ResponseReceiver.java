package com.zallarix.pushservice.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

/**
 * The app's receiver of the push service's broadcasts: BIND_APPLICATION_SUCCESS, with the device
 * id that the own push service bound the app under (PushRegistry), and RECEIVE_PUSH_MESSAGE, which
 * BroadcastUtil.startResponseService broadcasts when it can't start ResponseService.
 */
public class ResponseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.zallarix.pushservice.sdk.event.BIND_APPLICATION_SUCCESS".equals(intent.getAction())) {
            AppBindingStore.saveBoundInfo((BoundApplicationInfo) intent.getSerializableExtra("BOUNDED_APPLICATION_INFO"), context);
        } else if ("com.zallarix.pushservice.sdk.event.RECEIVE_PUSH_MESSAGE".equals(intent.getAction())) {
            AppBindingStore.onMessage((PushMessage) intent.getSerializableExtra("APP_PUSH_MESSAGE"), context);
        }
    }
}
