/*
 * Builds a readable device name from the build manufacturer and model, capitalizes the first
 * letter, and avoids repeating the manufacturer when the model already starts with it.
 */
package com.zallarix.pushservice.sdk.shared;

import android.os.Build;
import android.text.TextUtils;

import java.util.List;

/**
 * 描述: 设备信息
 *
 */
public class DeviceInfo {
    public static String servicePackageName = null;

    public static List<String> names;

    public static String getDeviceName() {
        String result = "";
        try {
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer == null) {
                manufacturer = "";
            }

            String model = Build.MODEL;
            if (model == null) {
                model = "";
            }

            // An empty manufacturer always matches here, so only the model is used. Example:
            // manufacturer samsung with model SM-G950F gives Samsung SM-G950F, and manufacturer
            // Google with model Google Pixel gives Google Pixel.
            if (model.startsWith(manufacturer)) {
                result = capitalize(model).trim();
            }
            else {
                result = (capitalize(manufacturer) + " " + model).trim();
            }
        }
        catch (Exception ignored) {
        }
        // Any exception leaves the empty string as the result.
        return result;
    }

    /**
     * Uppercases only the first character and leaves the rest unchanged; null or empty input
     * returns an empty string.
     */
    public static String capitalize(String text) {
        String result = "";
        if (TextUtils.isEmpty(text)) {
            result = "";
        }
        else {
            char[] arr = text.toCharArray();
            char first = arr[0];
            if (Character.isUpperCase(first)) {
                result = text;
            }
            else {
                result = Character.toUpperCase(first) + text.substring(1);
            }
        }

        return result;
    }
}
