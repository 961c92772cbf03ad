/*
 * Tells EMUI and MIUI apart by their system properties; a property that can't be read counts as
 * absent.
 */
package com.zallarix.pushservice.sdk.util;

import android.os.Build;

import com.zallarix.pushservice.sdk.global.SystemPropertyReader;

/**
 * Tells the device's ROM from its system properties.
 */
public class RomUtil {
    public static boolean isEmui() {
        // Either the EMUI version property or a "HUAWEI" manufacturer, in any case, marks EMUI.
        return hasProperty("ro.build.version.emui") || "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMiui() {
        return hasProperty("ro.miui.ui.version.name");
    }

    /**
     * get returns its default, null here, for an unset or empty property; a failure to reach
     * SystemProperties also gives false.
     */
    private static boolean hasProperty(String key) {
        try {
            return SystemPropertyReader.getInstance().get(key, null) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
