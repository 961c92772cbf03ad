package com.zallarix.pushservice.sdk.global;

import java.lang.reflect.Method;

/**
 * Reads the device's system properties (ro.*) through android.os.SystemProperties.
 */
public class SystemPropertyReader {
    private static SystemPropertyReader instance;
    private final Method getter;

    private SystemPropertyReader() throws Exception {
        getter = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
    }

    public static synchronized SystemPropertyReader getInstance() throws Exception {
        if (instance == null) {
            instance = new SystemPropertyReader();
        }
        return instance;
    }

    /**
     * The property's value, or def when it is unset or empty.
     */
    public String get(String key, String def) throws Exception {
        String value = (String) getter.invoke(null, key, "");
        return value == null || value.isEmpty() ? def : value;
    }
}
