/*
 * Runs one runtime permission request for a listener. request keeps only the permissions not yet
 * granted and reports success at once if none remain. Otherwise it asks the system through a
 * PermissionsFragment when no permission looks permanently denied, and onRequestPermissionsResult
 * turns the matching result into onGranted or onDenied. When a permission does look permanently
 * denied, the listener may handle the rationale; if it does not, a settings dialog is shown and
 * onDenied is called. The listener lives in callback and is cleared after each notification or
 * rationale call.
 */
package zallarix.com.permissionmodule;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PermissionRequester {
	private PermissionListener callback;
	private int requestCode;

	private PermissionsFragment fragment = null;

	public PermissionRequester(Activity activity) {
		fragment = new PermissionsFragment();
	}

	private void notifyGranted() {
		if (callback != null) {
			callback.onGranted();
			// Clearing the callback means a later result for this request reaches no listener.
			callback = null;
		}
	}

	private void notifyDenied() {
		if (callback != null) {
			callback.onDenied();
			callback = null;
		}
	}

	public static boolean isGranted(Context context, String permission) {
		// On API 23+ devices from this manufacturer, the app-op state is checked together with the
		// runtime grant.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
			return checkXiaomiPermission(context, permission);
		}
		return ContextCompat.checkSelfPermission(
				context, permission) ==
		       PackageManager.PERMISSION_GRANTED;
	}

	private static boolean checkXiaomiPermission(Context activity, String permission) {
		String op = AppOpsManagerCompat.permissionToOp(permission);
		// Since && binds tighter than ||, this reads: no app-op for the permission means granted;
		// otherwise the op must be allowed and the runtime permission granted.
		return op == null
		       || (AppOpsManagerCompat.noteOp(activity, op, Process.myUid(), activity.getPackageName())
		           == AppOpsManager.MODE_ALLOWED) && ContextCompat.checkSelfPermission(activity, permission)
		                                             == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * An empty array returns true.
	 */
	public static boolean areAllGranted(Context context, String[] permissions) {
		for (String permission : permissions) {
			if (!isGranted(context, permission)) {
				return false;
			}
		}
		return true;
	}

	protected void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		// A result with another code is ignored, and the callback stays set.
		if (this.requestCode == requestCode) {
			// An interrupted request delivers empty arrays, which count as denied.
			boolean granted = grantResults.length > 0;

			//判断requestPermission的回调是否全部都是允许，如果有一个没允许，都被视为无权限
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					granted = false;
					break;
				}
			}

			if (activity != null) {
				// If the lookup throws, -1 stays, which is below M, so the actual grant state is
				// re-checked.
				int targetSdkVersion = -1;
				try {
					targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;
				} catch (Exception ignore) {
				}
				if (targetSdkVersion < Build.VERSION_CODES.M) {
					// Re-check the actual grant state
					granted = areAllGranted(activity, permissions);
				}
			}

			if (granted) {
				notifyGranted();
			} else {
				notifyDenied();
			}
		}
	}

	public void request(Activity activity, String[] permissions, PermissionListener listener) {
		request(activity, permissions, listener, null);
	}

	public void request(Activity activity, String[] permissions, PermissionListener listener, String deniedMessage) {
		callback = listener;

		// Below API 23 this is null, so every permission counts as granted.
		String[] notGrantedPermissions = getDeniedPermissions(activity, permissions);
		if (notGrantedPermissions == null || notGrantedPermissions.length <= 0) {
			this.notifyGranted();
			return;
		}

		if (isNotPermanentlyDenied(activity, notGrantedPermissions)) {
			// The code falls in 0 to 254 and must match the one passed back to
			// onRequestPermissionsResult.
			requestCode = new Random(System.currentTimeMillis()).nextInt(255);
			// The groups are marked before asking, so a later missing rationale can be read as a
			// permanent denial.
			PermissionUtils.markRequested(activity, notGrantedPermissions);
			requestPermissions(activity, notGrantedPermissions);
			return;
		}

		// A true result stops here; false falls through to the settings dialog, then onDenied.
		if (handleRationale(notGrantedPermissions)) {
			return;
		}

		if (TextUtils.isEmpty(deniedMessage)) {
			deniedMessage = PermissionUtils.buildDeniedMessage(notGrantedPermissions);
		}

		// The dialog is posted to the main thread, so onDenied below runs before the user answers
		// it; listener is used because handleRationale has already cleared callback.
		PermissionUtils.showSettingsDialog(activity, deniedMessage);
		if (listener != null) listener.onDenied();

	}

	/**
	 * Returns null below API 23; otherwise an array that may be empty, and a null input gives an
	 * empty array.
	 */
	public static String[] getDeniedPermissions(Context activity, String[] permissions) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null;

		final List<String> deniedPermissionList = new ArrayList<String>();

		if (permissions != null) {
			for (String permission : permissions) {
				if (!isGranted(activity, permission)) {
					deniedPermissionList.add(permission);
				}
			}
		}

		return deniedPermissionList.toArray(new String[0]);
	}

	public void requestPermissions(Activity activity, String[] permissions) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			ActivityCompat.requestPermissions(activity, permissions, requestCode);
		} else {
			// The requester is registered under requestCode first, so the fragment can route the
			// system's result back here.
			fragment.register(activity, requestCode, this);
			fragment.requestPermissions(permissions, requestCode);
		}

	}

	//是否没有永久拒绝
	public static boolean isNotPermanentlyDenied(Activity activity, String[] permissions) {
		// A permission never marked as requested counts as not permanently denied; a null or empty
		// array returns false.
		if (permissions != null && permissions.length > 0) {
			for (String permission : permissions) {
				if (PermissionUtils.isRequested(activity, permission)) {
					if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
						//permanentDenied
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}

	private boolean handleRationale(String[] permissions) {
		boolean result = false;
		if (callback != null) {
			// The finally block clears the callback even when onShowRationale throws.
			try {
				result = callback.onShowRationale(permissions);
			} finally {
				callback = null;
			}
		}
		return result;
	}

}
