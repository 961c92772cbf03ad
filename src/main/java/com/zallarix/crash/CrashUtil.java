/*
 * Helpers for CrashLogWriter. formatTime renders a millisecond timestamp with a given pattern.
 * md5Hex hashes a string's UTF-8 bytes with MD5 and returns lowercase hex, or null when the
 * encoding or algorithm is unavailable.
 */
package com.zallarix.crash;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashUtil {

    /**
     * One formatter is shared and re-patterned on every call, so formatTime is synchronized.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);

    public static synchronized String formatTime(long timeStamp, String format) {
        Date date = new Date();
        date.setTime(timeStamp);
        dateFormat.applyPattern(format);
        return dateFormat.format(date);
    }

    /**
     * MD5
     */
    public static String md5Hex(String data) {
        byte[] array = null;

        try {
            array = md5(data.getBytes("UTF-8"));

        } catch (UnsupportedEncodingException e) {
        }

        return array != null ? toHexString(array) : null;
    }

    public static byte[] md5(byte[] data) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");

        } catch (NoSuchAlgorithmException e) {
        }

        return digest != null ? digest.digest(data) : null;
    }

    public static String toHexString(byte[] buffer) {
        StringBuilder hexString = new StringBuilder(buffer.length * 2);

        for (byte b : buffer) {
            // b & 0xFF maps negative bytes to 128..255, so -1 becomes ff. Values under 0x10 get a
            // leading zero, so 0x0A prints as 0a and every byte takes two characters.
            if ((b & 0xFF) < 0x10) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(b & 0xFF));
        }

        return hexString.toString();
    }
}
