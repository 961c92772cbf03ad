package com.zallarix.pushservice.sdk.global.apidata;

import com.zallarix.pushservice.sdk.shared.data.GroupInfo;

/**
 * The push server's answer to a register request (Gson): the device's id and key, and the groups
 * that the device is in with their keys.
 */
public class APIRegisterResponse {
    public String deviceId;
    public String encryptionKey;
    public GroupInfo[] groups;
}
