package com.zallarix.pushservice.sdk.global;

/**
 * The push service's settings. No production host is known here: the service reaches a push
 * server through a custom server, set by setCustomServer (ZallarixPushService applies the
 * custom-server file, zallarix/push/config.txt on external storage: the API host on its first
 * line, the MQTT broker's URI on its second).
 */
public class PushConfig {
    public static boolean debugMode = false;
    public static boolean customServerEnabled = true;

    // seconds
    public static long connectTimeout = 15;
    public static long readTimeout = 30;

    public static boolean TEST_MODE = false;
    public static String TEST_HOST = "";
    public static String PROD_HOST_1 = "";
    public static String PROD_HOST_2 = "";
    public static String MQTT_HOST = "";

    public static final String REGISTER_PATH = "/register";
    public static final String JOIN_GROUP_PATH = "/group/join";
    public static final String QUIT_GROUP_PATH = "/group/quit";

    // milliseconds before the next retry after a failure; doubles up to MAX_RETRY_INTERVAL
    static final long MIN_RETRY_INTERVAL = 5000;
    static final long MAX_RETRY_INTERVAL = 30 * 60 * 1000;
    static long retryInterval = MIN_RETRY_INTERVAL;

    public static void setCustomServer(String apiHost, String mqttHost) {
        TEST_MODE = true;
        TEST_HOST = apiHost;
        MQTT_HOST = mqttHost;
    }

    /** The device is registered: the next failure is retried soon again. */
    static void onBasicDataRecovered() {
        retryInterval = MIN_RETRY_INTERVAL;
    }

    /** The network or the screen came on: the next failure is retried soon again. */
    static void notifyNetworkEvent() {
        retryInterval = MIN_RETRY_INTERVAL;
    }
}
