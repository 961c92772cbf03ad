/*
 * Stand-in for vivo's UPSNotificationMessage (obfuscated as e.b_2): o() content, f() msgId.
 */
package com.vivo.push.e;

import java.io.Serializable;

public class b_2 implements Serializable {
    public String content;
    public long msgId;

    public String o() {
        return content;
    }

    public long f() {
        return msgId;
    }
}
