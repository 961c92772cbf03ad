package com.renletra.misc;

/**
 * Settings of the community SDK that the host may change.
 */
public class GlobalConfig {

    /** Whether Logger writes to logcat (ForumView.setLogEnabled). */
    public static boolean logEnabled = true;
}
