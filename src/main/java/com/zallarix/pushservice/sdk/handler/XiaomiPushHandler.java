/*
 * Push handler for Xiaomi devices, created with the app id and key from
 * PushConfig.Builder.addXiaomi. Support needs both credentials non-empty and either the
 * manufacturer string "Xiaomi" or a MIUI ROM. Start registers with the Xiaomi SDK only in the main
 * process. It needs the phone-state permission, which PushHandler requests first when given an
 * Activity.
 */
package com.zallarix.pushservice.sdk.handler;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

import com.zallarix.pushservice.sdk.log.Logger;
import com.zallarix.pushservice.sdk.util.RomUtil;

class XiaomiPushHandler extends PushHandler {
    private String appId = null;
    private String appKey = null;

    XiaomiPushHandler(String id, String key) {
        this.appId = id;
        this.appKey = key;
    }

    @Override
    public String getName() {
        return "xiaomi";
    }

    /**
     * The main process is the one whose pid matches this process and whose name equals the package
     * name; a process named like "pkg:push" fails the name test.
     */
    private static boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfo = manager.getRunningAppProcesses();
        String packageName = context.getPackageName();
        int myPid = android.os.Process.myPid();

        for (ActivityManager.RunningAppProcessInfo info : processInfo) {
            if (info.pid == myPid && packageName.equals(info.processName)) {
                return true;
            }
        }

        return false;
    }

    @Override
    void startPush(Context context, PushConfig config) {
        if (isMainProcess(context)) {
            com.xiaomi.mipush.sdk.f.a(context, appId, appKey);
        } else {
            Logger.error("XiaoMiPush", "not running on main process, pass.");
        }
    }

    @Override
    boolean isSupported() {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            Logger.error("XiaoMiPush", "invalid appId or appKey");
            return false;
        } else if (Build.MANUFACTURER.equals("Xiaomi")) {
            // pass
        } else {
            Logger.debug("XiaoMiPush", "manufacture not match, " + Build.MANUFACTURER);
            if (!RomUtil.isMiui()) {
                Logger.debug("XiaoMiPush", "getProperty not match");
                return false;
            }
        }

        return true;
    }

    @Override
    String[] getRequiredPermissions() {
        return new String[] {Manifest.permission.READ_PHONE_STATE};
    }
}
