/*
 * Push handler chosen when build properties mark the device as EMUI. Support comes from three
 * system properties, and RomUtil takes over only if reading them throws. Start calls into the
 * Huawei push agent, and the legacyMode flag set at construction picks one of two follow-up calls.
 * It needs the phone-state and external-storage permissions, which PushHandler requests first when
 * the context is an Activity.
 */
package com.zallarix.pushservice.sdk.handler;

import android.Manifest;
import android.content.Context;

import com.zallarix.pushservice.sdk.global.SystemPropertyReader;
import com.zallarix.pushservice.sdk.log.Logger;
import com.zallarix.pushservice.sdk.util.RomUtil;

class HuaweiPushHandler extends PushHandler {
    /**
     * Set once by the constructor from PushConfig.Builder.addHuawei.
     */
    private boolean legacyMode = false;

    HuaweiPushHandler(boolean _legacyMode) {
        this.legacyMode = _legacyMode;
    }

    @Override
    public String getName() {
        return "huawei";
    }

    @Override
    void startPush(Context context, PushConfig config) {
        com.huawei.android.pushagent.b.b_2.a(context);

        // Both branches follow the same first call and pass true; legacyMode only chooses which of
        // the two calls is made.
        if (legacyMode) {
            com.huawei.android.pushagent.b.b_2.b(context, true);
        } else {
            com.huawei.android.pushagent.b.b_2.a(context, true);
        }
    }

    private static boolean isHuaweiRom() {
        boolean flag = false;
        try {
            SystemPropertyReader prop = SystemPropertyReader.getInstance();
            String emuiVerCode = prop.get("ro.build.hw_emui_api_level", null);
            String emuiVer = prop.get("ro.build.version.emui", null);
            String systemVersion = prop.get("ro.confg.hw_systemversion", null);

            // Logged only when at least one property exists, so devices without any of them write
            // nothing here.
            if (emuiVerCode != null || emuiVer != null || systemVersion != null) {
                Logger.debug("HuaweiPush", "versionCode: " + emuiVerCode + ", version: " + emuiVer + ", sysVersion: " + systemVersion);
            }

            if (emuiVerCode == null && emuiVer == null && systemVersion == null) {
                flag = false;
            } else {
                flag = true;
            }
        } catch (Exception e) {
            // If the property reader throws, RomUtil.isEmui() decides instead; when it returns
            // false, flag stays false.
            Logger.error("check emui property fail, " + e.getMessage());
            if (RomUtil.isEmui()) {
                flag = true;
            }
        }

        return flag;
    }

    @Override
    boolean isSupported() {
        if (!isHuaweiRom()) {
            Logger.debug("HuaweiPush", "huawei property is not found.");
            return false;
        }

        return true;
    }

    @Override
    String[] getRequiredPermissions() {
        return new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
    }
}
