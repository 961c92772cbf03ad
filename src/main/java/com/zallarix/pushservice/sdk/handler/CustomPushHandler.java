/*
 * Fallback push handler that always reports itself supported and needs no permissions. On start it
 * sets a start flag in the app's multi-process shared preferences, then asks the app's own push
 * service to bind through an intent restricted to this package.
 */
package com.zallarix.pushservice.sdk.handler;

import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.shared.BroadcastUtil;
import com.zallarix.pushservice.sdk.log.Logger;

class CustomPushHandler extends PushHandler {
    CustomPushHandler() {

    }

    @Override
    public String getName() {
        return "custom";
    }

    @Override
    void startPush(Context context, PushConfig config) {
        Logger.debug("customPush", "bindPushService, pkgName: " + context.getPackageName());
        // The flag is written with apply(), so the write finishes in the background.
        // MODE_MULTI_PROCESS lets other processes of the app reload the same preferences file.
        context.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS)
                .edit()
                .putBoolean("KEY_EVENT_HANDLER_START_FLAG", true)
                .apply();

        Intent it = new Intent();
        it.setAction("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
        // Setting the package keeps the intent inside this app; the same package name also travels
        // as an extra for the receiving service.
        it.setPackage(context.getPackageName());
        it.putExtra("BIND_APPLICATION_PACKAGE_NAME", context.getPackageName());
        BroadcastUtil.startPushService(context, it);
    }

    @Override
    boolean isSupported() {
        return true;
    }

    @Override
    String[] getRequiredPermissions() {
        return null;
    }
}
