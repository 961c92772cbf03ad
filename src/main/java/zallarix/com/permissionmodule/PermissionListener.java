package zallarix.com.permissionmodule;

/**
 * Callback to retrieve the result of permission requests.
 */
public interface PermissionListener {

	/**
	 * Called when all permissions are granted.
	 */
	void onGranted();

	/**
	 * Called when permissions can no longer be requested directly.
	 *
	 * @return true if handled here; false to show the settings dialog.
	 */
	boolean onShowRationale(String[] permissions);

	/**
	 * Called when retrieving permissions is denied.
	 */
	void onDenied();
}
