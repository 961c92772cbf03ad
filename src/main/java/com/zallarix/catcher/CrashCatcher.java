package com.zallarix.catcher;

/**
 * The folder of a separate crash catcher, which the crash2 reporter scans besides the external
 * and internal crash folders. No catcher in this app sets it, so it stays null and is skipped.
 */
public class CrashCatcher {
    public static String crashDir;
}
