/*
 * Holds one group's id, membership status and encryption key, and converts maps of groups to and
 * from JSON with Gson.
 */
package com.zallarix.pushservice.sdk.shared.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class GroupInfo {
    /**
     * Status codes are stored as plain ints, and the value 3 is not used.
     */
    public static final int STATUS_TO_REMOVE = 0;
    public static final int STATUS_TO_JOIN = 1;
    public static final int STATUS_TO_QUIT = 2;
    public static final int STATUS_JOINED = 4;
    public static final int STATUS_QUITTED = 5;
    public String id;
    public String encryptionKey;
    public int status;

    /**
     * Parses id:status text; for example, g1:4 gives id g1 with STATUS_JOINED. The key stays null
     * and any third part is ignored. Input without a colon, or with a non-numeric status, throws.
     */
    public GroupInfo(String value) {
        String[] parts = value.split(":");
        id = parts[0];
        status = Integer.parseInt(parts[1]);
    }

    public static HashMap<String, GroupInfo> parse(String value) {
        HashMap<String, GroupInfo> groups = new HashMap<>();

        // Null or blank input yields an empty map without calling Gson.
        if (value != null && value.trim().length() != 0) {
            groups = new Gson().fromJson(value, new TypeToken<HashMap<String, GroupInfo>>() {}.getType());
        }

        return groups;
    }

    public static String serialize(Map<String, GroupInfo> groups) {
        Gson gson = new Gson();
        return gson.toJson(groups);
    }

    public GroupInfo(String id, int status, String encryptionKey) {
        this.id = id;
        this.status = status;
        this.encryptionKey = encryptionKey;
    }

    public String toString() {
        // Produces three parts, such as g1:4:null when no key is set; the string constructor reads
        // this back without the key.
        return this.id + ":" + this.status + ":" + encryptionKey;
    }
}
