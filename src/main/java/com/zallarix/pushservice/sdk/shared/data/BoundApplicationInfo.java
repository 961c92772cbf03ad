package com.zallarix.pushservice.sdk.shared.data;

import java.io.Serializable;

/**
 * What an app is bound under: the device id that a push channel or the push server gave it. It
 * travels in intents (BOUNDED_APPLICATION_INFO).
 */
public class BoundApplicationInfo implements Serializable {
    public String deviceId;
}
