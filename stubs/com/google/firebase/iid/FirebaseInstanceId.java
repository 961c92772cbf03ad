/*
 * Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId, under the
 * obfuscated member names the app calls: a() = the instance, d() = the token). The token is made
 * from the app's package and the device; no server is asked.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseInstanceId a() {
        if (instance == null) {
            try {
                // Firebase finds the application itself; so does this stand-in.
                instance = new FirebaseInstanceId((Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null));
            } catch (Exception e) {
                throw new IllegalStateException("no application", e);
            }
        }
        return instance;
    }

    public String d() {
        return UUID.nameUUIDFromBytes((context.getPackageName() + "@" + Build.FINGERPRINT).getBytes()).toString();
    }
}
