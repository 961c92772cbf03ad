package com.zallarix.pushservice.sdk.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Keeps the push key out of plain sight in the stored preferences (Base64); null stays null.
 */
public class KeyCipher {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(String key) {
        return key == null ? null : Base64.encodeToString(key.getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String decrypt(String stored) {
        return stored == null ? null : new String(Base64.decode(stored, Base64.NO_WRAP), UTF8);
    }
}
