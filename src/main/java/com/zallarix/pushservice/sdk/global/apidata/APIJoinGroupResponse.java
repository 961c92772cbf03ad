package com.zallarix.pushservice.sdk.global.apidata;

/**
 * The push server's answer to a join-group request (Gson).
 */
public class APIJoinGroupResponse {
    public boolean success;
    public String id;
    public String encryptionKey;
    public String error;
}
