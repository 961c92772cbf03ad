/*
 * Stand-in for Firebase's RemoteMessage (obfuscated as d: a() = from, b() = data, c() = the
 * notification, whose a() = title and b() = body), read from a message intent's extras: "from",
 * "gcm.notification.title" / "gcm.notification.body", and every other string extra as data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class d {
    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    d(Bundle extras) {
        from = extras.getString("from");
        for (String key : extras.keySet()) {
            if (!key.equals("from") && !key.startsWith("gcm.") && extras.get(key) instanceof String) {
                data.put(key, extras.getString(key));
            }
        }
        String title = extras.getString("gcm.notification.title");
        String body = extras.getString("gcm.notification.body");
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    public String a() {
        return from;
    }

    public Map<String, String> b() {
        return data;
    }

    public Notification c() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String a() {
            return title;
        }

        public String b() {
            return body;
        }
    }
}
