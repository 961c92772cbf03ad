/*
 * Stand-in for Meizu's RegisterStatus (obfuscated as f.b.c): a() code, b() message, c() pushId.
 */
package com.meizu.cloud.pushsdk.f.b;

import java.io.Serializable;

public class c implements Serializable {
    private final String code;
    private final String message;
    private final String pushId;

    public c(String code, String message, String pushId) {
        this.code = code;
        this.message = message;
        this.pushId = pushId;
    }

    public String a() {
        return code;
    }

    public String b() {
        return message;
    }

    public String c() {
        return pushId;
    }

    @Override
    public String toString() {
        return "RegisterStatus{code=" + code + ", message=" + message + ", pushId=" + pushId + "}";
    }
}
