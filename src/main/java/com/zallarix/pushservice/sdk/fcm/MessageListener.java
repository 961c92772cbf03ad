/*
 * Callback that receives the content of custom push messages on the main thread.
 */
package com.zallarix.pushservice.sdk.fcm;

public interface MessageListener {

    public void onMessage(String message);
}
