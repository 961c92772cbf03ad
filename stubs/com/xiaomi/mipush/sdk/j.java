/*
 * Stand-in for Xiaomi's MiPushMessage (obfuscated as j): c() title, d() description, e() topic,
 * f() content, n() extras.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class j implements Serializable {
    public String title;
    public String description;
    public String topic;
    public String content;
    public HashMap<String, String> extra = new HashMap<>();

    public String c() {
        return title;
    }

    public String d() {
        return description;
    }

    public String e() {
        return topic;
    }

    public String f() {
        return content;
    }

    public Map<String, String> n() {
        return extra;
    }

    @Override
    public String toString() {
        return "title=" + title + ", description=" + description + ", content=" + content + ", extra=" + extra;
    }
}
