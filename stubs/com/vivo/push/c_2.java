/*
 * Stand-in for vivo's PushClient (obfuscated as c_2): a(Context) the instance, a() initialize,
 * a(a_2) turn push on (answered through the listener, 0 = on), b() the regId, made from the app's
 * package and the device, c() whether the device is a vivo.
 */
package com.vivo.push;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

public class c_2 {
    private static c_2 instance;
    private final Context context;
    private boolean initialized;
    private String regId;

    private c_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized c_2 a(Context context) {
        if (instance == null) {
            instance = new c_2(context);
        }
        return instance;
    }

    public void a() {
        initialized = true;
    }

    public void a(a_2 listener) {
        if (!initialized || !c()) {
            listener.a(101);
            return;
        }
        regId = UUID.nameUUIDFromBytes((context.getPackageName() + "@" + Build.FINGERPRINT).getBytes()).toString();
        listener.a(0);
    }

    public String b() {
        return regId;
    }

    public boolean c() {
        return "vivo".equalsIgnoreCase(Build.BRAND) || "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
