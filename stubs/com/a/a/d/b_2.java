/*
 * Stand-in for OPPO's PushCallback (obfuscated as com.a.a.d.b_2): a(code) unregister,
 * a(code, regId) register (0 = success), a(code, status) push status, b(code, status)
 * notification status.
 */
package com.a.a.d;

public abstract class b_2 {
    public abstract void a(int code);

    public abstract void a(int code, String regId);

    public abstract void a(int code, int status);

    public abstract void b(int code, int status);
}
