package com.zallarix.pushservice.sdk.shared.data;

import java.io.Serializable;

/**
 * A push message for one app (packageName). Style 1 is a common message, whose content is
 * commonContentMessage; any other style is a custom message, whose content is the payload bytes.
 * It travels in intents (APP_PUSH_MESSAGE).
 */
public class PushMessage implements Serializable {
    public String packageName;
    public int style;
    public long date;
    public byte[] payload;
    public CommonContentMessage commonContentMessage;
}
