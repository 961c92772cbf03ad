/*
 * A headless fragment, added under the tag "PermissionController", that holds PermissionRequester
 * objects by request code. register stores a requester and attaches the fragment if needed. When
 * the system delivers a result, the matching entry is removed and the result is passed on with the
 * current activity. Once no entries are left, the fragment removes itself. setRetainInstance keeps
 * it alive across configuration changes.
 */
package zallarix.com.permissionmodule;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Fragment for retrieving permissions.
 */
@TargetApi(11)
public class PermissionsFragment extends Fragment {
	/**
	 * Registering a code again replaces the earlier requester.
	 */
	private HashMap<Integer, PermissionRequester> callbacks = new LinkedHashMap<Integer, PermissionRequester>();

	private void attachIfNeeded(Activity activity) {
		if (activity == null || callbacks.size() == 0)
			return;

		if (activity.getFragmentManager().findFragmentByTag("PermissionController") == null) {
			FragmentManager fm = activity.getFragmentManager();
			// Executing pending transactions attaches the fragment at once, so the
			// requestPermissions call right after register runs on an attached fragment.
			fm.beginTransaction().add(this, "PermissionController").commitAllowingStateLoss();
			// Attach the fragment right away
			fm.executePendingTransactions();
		}
	}

	private void detachIfEmpty(Activity activity) {
		if (activity == null || callbacks.size() != 0)
			return;

		if (activity.getFragmentManager().findFragmentByTag("PermissionController") != null) {
			activity.getFragmentManager().beginTransaction().remove(this).commit();
		}
	}

	public void register(Activity activity, int requestCode, PermissionRequester requester) {
		callbacks.put(requestCode, requester);
		attachIfNeeded(activity);
	}

	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		setRetainInstance(true);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Removing the entry means each code is delivered only once; codes that are not found are
		// only logged.
		PermissionRequester requester = callbacks.remove(requestCode);
		if (requester != null) {
			requester.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
		} else {
			Log.w("Permission", "no find requestCode " + requestCode);
		}

		detachIfEmpty(getActivity());
	}
}
