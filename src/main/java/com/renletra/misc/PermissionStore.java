/*
 * Keeps one process-wide SharedPreferences-backed record of which permission groups have already
 * been requested, keyed by group name.
 */
package com.renletra.misc;

import android.content.Context;
import android.content.SharedPreferences;

public class PermissionStore {
    SharedPreferences prefs;
    private static PermissionStore instance = null;

    private PermissionStore(Context context) {
        this(context, "game_sdk_permission");
    }

    public PermissionStore(Context context, String key) {
        this.prefs = context.getSharedPreferences(key, 0);
    }

    /**
     * The first context passed creates the instance; later calls ignore their context.
     */
    public static PermissionStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PermissionStore.class) {
                if (instance == null) {
                    instance = new PermissionStore(context);
                }
            }
        }
        return instance;
    }

    public void setRequested(String group, boolean requested) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean(group, requested);
        // commit writes synchronously, so the flag is stored before the caller continues.
        editor.commit();
    }

    public boolean isRequested(String group) {
        // A group never written reads as false.
        return this.prefs.getBoolean(group, false);
    }

}
