package com.zallarix.catcher;

/**
 * The folder that the crash handlers write to, which the crash2 reporter scans besides the
 * external and internal crash folders. crash.CrashReporter.init sets it; until then it is null
 * and skipped.
 */
public class CrashCatcher {
    public static String crashDir;
}
