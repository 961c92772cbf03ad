package com.zallarix.zm.authsdk.util;

public class StringCodec {
    /** The value, or ifNull when it is null, or ifEmpty when it is empty. */
    public static String nonNullOr(String value, String ifNull, String ifEmpty) {
        if (value == null) {
            return ifNull;
        }
        return value.isEmpty() ? ifEmpty : value;
    }

    public static String nonNullOrDefault(String value, String ifNull, String ifEmpty) {
        return nonNullOr(value, ifNull, ifEmpty);
    }
}
