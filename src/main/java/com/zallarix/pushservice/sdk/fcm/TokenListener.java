/*
 * Callback that receives a non-empty push token on the main thread.
 */
package com.zallarix.pushservice.sdk.fcm;

public interface TokenListener {

    public void onToken(String token);
}
