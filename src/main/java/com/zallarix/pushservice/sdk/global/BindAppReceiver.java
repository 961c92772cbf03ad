/*
 * Receiver that asks the service's PushRegistry to bind the package named in the
 * BIND_APPLICATION_PACKAGE_NAME extra. A missing or empty extra is ignored. In debug mode only the
 * service's own package may bind; any other package is logged and refused, as in
 * ZallarixPushService.handleIntent.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.log.Logger;

/**
 * 接收绑定应用的广播
 */
public class BindAppReceiver extends BroadcastReceiver {

    /**
     * Relies on service.appBinder, which is null until handleIntent has run once.
     */
    ZallarixPushService service = null;

    public BindAppReceiver(ZallarixPushService service) {

        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String bindAppPackageName = intent.getStringExtra("BIND_APPLICATION_PACKAGE_NAME");
        if (!TextUtils.isEmpty(bindAppPackageName)) {
            if (PushConfig.debugMode) {
                if (bindAppPackageName.equals(service.getPackageName())) {
                    service.appBinder.bindApplication(bindAppPackageName);
                } else {
                    Logger.warn("bind app fail since current service is in debug mode, cur: " + service.getPackageName() + ", target: " + bindAppPackageName);
                }
            } else {
                service.appBinder.bindApplication(bindAppPackageName);
            }
        }
    }

}
