/*
 * Holds process-wide mutable static settings, including the application Context that
 * BuglyUploader.init stores here.
 */
package com.zallarix.e.c.net;

import android.content.Context;

public class GlobalConfig {

    public static boolean debugMode = false;

    public static boolean logEnabled = true;//是否打开logcat

    public static int logLevel = 1;

    public static Context context;//程序的context
}
