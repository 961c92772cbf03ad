/*
 * Push handler for Meizu devices, built with the app id and key from PushConfig.Builder.addMeizu.
 * It counts as supported only when both credentials are non-empty and the Meizu SDK's device check
 * returns true. Start passes the context and both credentials to the Meizu push SDK, and no
 * runtime permissions are requested.
 */
package com.zallarix.pushservice.sdk.handler;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.log.Logger;

class MeizuPushHandler extends PushHandler {
    private String appId = null;
    private String appKey = null;

    MeizuPushHandler(String _appId, String _appKey) {
        this.appId = _appId;
        this.appKey = _appKey;
    }

    @Override
    public String getName() {
        return "Meizu";
    }

    @Override
    void startPush(Context context, PushConfig config) {
        com.meizu.cloud.pushsdk.b_2.a(context, appId, appKey);
    }

    private static boolean isMeizuRom() {
        boolean isSupported = false;

        try {
            // Any exception from the SDK check is logged, and isSupported stays false, so the
            // chain moves on to the next handler.
            isSupported = com.meizu.cloud.pushsdk.g.a_2.a();
        } catch (Exception e) {
            Logger.error("MeizuPush", "error while checking supported, " + e.getMessage());
        }

        return isSupported;
    }

    @Override
    boolean isSupported() {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            Logger.error("MeizuPush", "invalid appId or key.");
            return false;
        } else if (!isMeizuRom()) {
            Logger.debug("MeizuPush", "rom not supported.");
            return false;
        }

        return true;
    }

    @Override
    String[] getRequiredPermissions() {
        return null;
    }
}
