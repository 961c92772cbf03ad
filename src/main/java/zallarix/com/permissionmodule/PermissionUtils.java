/*
 * Permission helpers for PermissionRequester. toPermissionGroup maps a permission to its group,
 * and markRequested and isRequested use that group as the key of a PermissionStore flag, so
 * requesting one permission marks its whole group. buildDeniedMessage joins group labels and a
 * fixed instruction. showSettingsDialog shows that text with a button that opens this app's system
 * settings page.
 */
package zallarix.com.permissionmodule;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;

public class PermissionUtils {

	private static String[] permissionGroups = {
			Manifest.permission_group.CALENDAR,
			Manifest.permission_group.CONTACTS,
			Manifest.permission_group.LOCATION,
			Manifest.permission_group.SENSORS,
			Manifest.permission_group.SMS,
			Manifest.permission_group.STORAGE,
	};

	/**
	 * Maps a permission to its permission group, or returns it unchanged.
	 */
	public static String toPermissionGroup(String permission) {
		// For "android.permission.READ_CONTACTS" the target is "CONTACTS", which equals the last
		// segment of the CONTACTS group name; a permission with no '_' uses the whole string.
		final String target = permission.substring(permission.lastIndexOf('_') + 1);

		for (String group : permissionGroups) {
			final String groupTarget = group.substring(group.lastIndexOf('.') + 1);
			if (target.equals(groupTarget)) {
				permission = group;
				break;
			}
		}

		// This switch covers permissions whose suffix matches no listed group, such as CAMERA;
		// group names match no case, and anything left over is returned unchanged.
		switch (permission) {
			case Manifest.permission.CAMERA:
				permission = Manifest.permission_group.CAMERA;
				break;
			case Manifest.permission.GET_ACCOUNTS:
				permission = Manifest.permission_group.CONTACTS;
				break;
			case Manifest.permission.RECORD_AUDIO:
				permission = Manifest.permission_group.MICROPHONE;
				break;
			case Manifest.permission.READ_PHONE_STATE:
			case Manifest.permission.CALL_PHONE:
			case Manifest.permission.READ_CALL_LOG:
			case Manifest.permission.WRITE_CALL_LOG:
			case Manifest.permission.ADD_VOICEMAIL:
			case Manifest.permission.USE_SIP:
			case Manifest.permission.PROCESS_OUTGOING_CALLS:
				permission = Manifest.permission_group.PHONE;
				break;
			case Manifest.permission.RECEIVE_WAP_PUSH:
			case Manifest.permission.RECEIVE_MMS:
			case "android.permission.READ_CELL_BROADCASTS":
				permission = Manifest.permission_group.SMS;
				break;
		}

		return permission;
	}

	protected static String buildDeniedMessage(String[] permissionsArr) {
		if (permissionsArr == null || permissionsArr.length < 0) return null;

		// The set removes duplicates, so READ_CONTACTS and WRITE_CONTACTS give one label; HashSet
		// order is not fixed, so the label order may vary.
		HashSet<String> permissionSet = new HashSet<String>();
		for (String permission : permissionsArr) {
			permission = PermissionUtils.toPermissionGroup(permission);
			permissionSet.add(permission);
		}

		StringBuilder builder = new StringBuilder();
		for (String permission : permissionSet) {
			// Groups with no case add no label, and an empty input yields only the fixed sentence.
			switch (permission) {
				case Manifest.permission_group.CALENDAR:
					builder.append("日历 ");
					break;
				case Manifest.permission_group.CAMERA:
					builder.append("相机 ");
					break;
				case Manifest.permission_group.CONTACTS:
					builder.append("通讯录 ");
					break;
				case Manifest.permission_group.LOCATION:
					builder.append("位置 ");
					break;
				case Manifest.permission_group.MICROPHONE:
					builder.append("录音 ");
					break;
				case Manifest.permission_group.PHONE:
					builder.append("电话 ");
					break;
				case Manifest.permission_group.SENSORS:
					builder.append("传感器 ");
					break;
				case Manifest.permission_group.SMS:
					builder.append("短信 ");
					break;
				case Manifest.permission_group.STORAGE:
					builder.append("存储 ");
					break;
			}
		}
		builder.append("权限申请被拒绝，请到 “应用信息 -> 权限” 中授予！");
		return builder.toString();
	}

	//跳转到系统设置，让用户主动打开权限
	public static void openAppSettings(Context context) {
		Intent intent = new Intent();
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.setData(Uri.parse("package:" + context.getPackageName()));
		// NEW_TASK lets a non-activity context start the settings screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(intent);
	}

	protected static void markRequested(Context context, String[] permissions) {
		for (String permission : permissions) {

			String group = PermissionUtils.toPermissionGroup(permission);

			PermissionStore.getInstance(context).putFlag(group, true);
		}
	}

	protected static boolean isRequested(Context context, String permission) {
		String group = PermissionUtils.toPermissionGroup(permission);

		// A group never marked reads as false.
		return PermissionStore.getInstance(context).getFlag(group);
	}


	public static void showSettingsDialog(final Context context, final String message) {
		// Posting to the main looper lets callers on any thread show the dialog.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context)
						.setPositiveButton(ResourceIds.StringIds.go_setting, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								PermissionUtils.openAppSettings(context);
							}
						})
						.setNegativeButton(ResourceIds.StringIds.cancle, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						})
						.setCancelable(false)
						.setMessage(message)
						.show();
			}
		});

	}
}
