package com.zallarix.pushservice.sdk.shared.data;

import java.io.Serializable;

/**
 * The notification part of a PushMessage. A silent message is reported but shows no notification.
 */
public class CommonContentMessage implements Serializable {
    public String notificationTitle;
    public String notificationText;
    public boolean silent;
}
