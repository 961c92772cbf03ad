package com.zallarix.pushservice.sdk.global;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.log.Logger;
import com.zallarix.pushservice.sdk.shared.BroadcastUtil;
import com.zallarix.pushservice.sdk.shared.ServiceAppSelector;

/**
 * The app's side of the push service (BroadcastUtil.startPushService): it picks the app that hosts
 * the push service (ServiceAppSelector; this app when none answers) and sends it the request's
 * action (BROADCAST_ACTION) with its extras, which that app's PushServiceInvoker receives.
 * SERVICE_CONFIG sets the debug flag of the service in this process.
 */
public class RequestService extends IntentService {

    public RequestService() {
        super("RequestService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getStringExtra("BROADCAST_ACTION");
        if ("com.zallarix.pushservice.sdk.action.SERVICE_CONFIG".equals(action)) {
            PushConfig.debugMode = intent.getBooleanExtra("SERVICE_CONFIG_DEBUG_MODE", false);
            return;
        }
        String servicePackage = ServiceAppSelector.selectServicePackage(this, getPackageName());
        if (TextUtils.isEmpty(servicePackage)) {
            servicePackage = getPackageName();
        }
        Logger.info("RequestService, " + action + " to " + servicePackage);
        Intent request = new Intent(action);
        request.putExtras(intent.getExtras());
        request.removeExtra("BROADCAST_ACTION");
        request.setPackage(servicePackage);
        request.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        BroadcastUtil.broadcast(this, request);
    }
}
