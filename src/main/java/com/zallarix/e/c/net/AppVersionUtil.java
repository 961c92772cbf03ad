package com.zallarix.e.c.net;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version name, sent as client_version; "" when the package cannot be read.
 */
public class AppVersionUtil {
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getVersion(Context context) {
        return getAppVersion(context);
    }
}
