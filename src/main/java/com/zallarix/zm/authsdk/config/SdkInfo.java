/*
 * SDK version that ZMApi.sendReq sends with each request.
 */
package com.zallarix.zm.authsdk.config;

public class SdkInfo {
    public static final int sdkVersion = 1;
}
