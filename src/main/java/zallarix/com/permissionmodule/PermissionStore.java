/*
 * Stores boolean flags in a private SharedPreferences file through one shared instance that is
 * created lazily.
 */
package zallarix.com.permissionmodule;

import android.content.Context;
import android.content.SharedPreferences;

public class PermissionStore {

	/**
	 * The field is volatile so the double-checked locking in getInstance publishes a fully built
	 * instance.
	 */
	private static volatile PermissionStore instance;
	SharedPreferences preferences;

	private PermissionStore(Context ctx) {
		this(ctx, "game_sdk_permission");
	}

	public PermissionStore(Context ctx, String prefName) {
		this.preferences = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	public static PermissionStore getInstance(Context context) {
		if (instance == null) {
			synchronized (PermissionStore.class) {
				if (instance == null) {
					// The first caller's context fixes the store; contexts passed later are
					// ignored.
					instance = new PermissionStore(context);
				}
			}
		}
		return instance;
	}

	public void putFlag(String key, boolean isFlag) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, isFlag);
		// commit writes synchronously before returning.
		editor.commit();
	}

	public boolean getFlag(String key) {
		// A missing key reads as false.
		return preferences.getBoolean(key, false);
	}
}
