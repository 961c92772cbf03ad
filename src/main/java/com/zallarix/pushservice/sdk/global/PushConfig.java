package com.zallarix.pushservice.sdk.global;

/**
 * The push service's static settings.
 */
public class PushConfig {
    public static boolean debugMode;
}
