/*
 * Base class for one push channel in the chain. dispatch asks isSupported and hands control back
 * to the chain when it is false. Otherwise handlePush starts the channel, first requesting runtime
 * permissions when the subclass needs some and the context is an Activity. The permission helper
 * and the in-progress flag are static, so every handler shares them.
 */
package com.zallarix.pushservice.sdk.handler;

import android.app.Activity;
import android.content.Context;

import zallarix.com.permissionmodule.PermissionListener;
import zallarix.com.permissionmodule.PermissionRequester;

import com.zallarix.pushservice.sdk.log.Logger;

abstract class PushHandler {
    private static PermissionRequester permissionHelper = null;
    /**
     * This class never clears the flag, so only the first handler that reaches a permission
     * request triggers one; later handlers start directly.
     */
    private static boolean permissionRequesting = false;

    public static PermissionRequester getPermissionHelper(Activity act) {
        if (permissionHelper == null) {
            permissionHelper = new PermissionRequester(act);
        }

        return permissionHelper;
    }

    private void handlePush(final PushConfig config) {
        Logger.debug("PushChain", "{" + getName() + "} handle push inside.");

        final String[] permissions = getRequiredPermissions();
        final Context context = config.getContext();
        if (permissions == null || permissions.length == 0) {
            startPush(context, config);
        } else if (permissionRequesting) {
            // 正在动态申请权语限，继续注册push
            startPush(context, config);
        } else if ((context instanceof Activity) == false) {
            startPush(context, config);
        } else {
            permissionRequesting = true;
            PermissionRequester helper = getPermissionHelper((Activity) context);
            // The channel starts whether permissions are granted or denied; only the start is held
            // back until the user answers. onShowRationale returns false.
            helper.request((Activity)context, permissions, new PermissionListener() {
                @Override
                public void onGranted() {
                    PushHandler.this.startPush(context, config);
                }

                @Override
                public boolean onShowRationale(String[] permissions) {
                    return false;
                }

                @Override
                public void onDenied() {
                    PushHandler.this.startPush(context, config);
                }
            });
        }
    }

    public abstract String getName();

    abstract void startPush(Context context, PushConfig config);
    void dispatch(PushChain chain, PushConfig config) {
        if (!isSupported()) {
            chain.handleNext(config);
        } else {
            handlePush(config);
        }
    }

    abstract boolean isSupported();

    abstract String[] getRequiredPermissions();
}
