package com.zallarix.pushservice.sdk.global.apidata;

/**
 * The push server's answer to a quit-group request (Gson).
 */
public class APIQuitGroupResponse {
    public boolean success;
    public String id;
    public String error;
}
