/*
 * Runs runtime permission requests for an activity and reports the outcome through a
 * PermissionCallback. Permissions already granted are dropped first. If none remain, onGranted
 * fires at once. Otherwise the system is asked with a random request code, or, when its prompt
 * would likely not appear, a dialog is posted that leads to the app's settings. The pending
 * callback, activity and request code are static, so every instance shares them, and the host must
 * forward its results to onRequestPermissionsResult.
 */
package com.renletra.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * Permission controller for android api >= 23
 */
public class PermissionController {

    /**
     * At most one of these runs per request, because the controller clears the stored callback
     * after invoking either; a callback replaced by a newer request never runs.
     */
    public interface PermissionCallback {
        public void onGranted();
        public void onDenied();
    };

    /**
     * Code of the request in flight. Results that carry any other code are ignored. The request in
     * flight is shared by all controllers, so whichever one the host hands the result reaches it.
     */
    private static int requestCode = 0;
    /**
     * Non-null only while a system request is in flight; onRequestPermissionsResult drops results
     * while it is null and clears it once a result matches.
     */
    private static Activity activity = null;
    /**
     * Callback of the latest request, shared across instances and cleared right after it fires.
     */
    private static PermissionCallback callback = null;

    /**
     * Groups found by suffix: a permission matches when the text after its last underscore equals
     * the text after the group's last dot.
     */
    private static final String[] PERMISSION_GROUPS = new String[] {
            "android.permission-group.CALENDAR",
            "android.permission-group.CONTACTS",
            "android.permission-group.LOCATION",
            "android.permission-group.SENSORS",
            "android.permission-group.SMS",
            "android.permission-group.STORAGE",
    };

    /**
     * Maps a permission to its permission group, or returns the permission itself if no group is known.
     */
    private String toPermissionGroup(String permission) {
        // For example "android.permission.ACCESS_FINE_LOCATION" gives "LOCATION" and matches that
        // group; with no underscore lastIndexOf gives -1, so the whole string is kept and no group
        // matches.
        String shortName = permission.substring(permission.lastIndexOf('_') + 1);
        for (String group : PERMISSION_GROUPS) {
            if (shortName.equals(group.substring(group.lastIndexOf('.') + 1))) {
                return group;
            }
        }

        // Permissions whose suffix names no listed group fall through to this table, e.g.
        // READ_PHONE_STATE has suffix "STATE" and maps to PHONE here; anything not listed is
        // returned unchanged.
        String groupName = permission;
        // We should build other permission mapping ourself.
        switch (permission) {
            case "android.permission.CAMERA":
                groupName = "android.permission-group.CAMERA";
                break;
            case "android.permission.GET_ACCOUNTS":
                groupName = "android.permission-group.CONTACTS";
                break;
            case "android.permission.RECORD_AUDIO":
                groupName = "android.permission-group.MICROPHONE";
                break;
            case "android.permission.READ_PHONE_STATE":
            case "android.permission.CALL_PHONE":
            case "android.permission.READ_CALL_LOG":
            case "android.permission.WRITE_CALL_LOG":
            case "com.android.voicemail.permission.ADD_VOICEMAIL":
            case "android.permission.USE_SIP":
            case "android.permission.PROCESS_OUTGOING_CALLS":
                groupName = "android.permission-group.PHONE";
                break;
            case "android.permission.RECEIVE_WAP_PUSH":
            case "android.permission.RECEIVE_MMS":
            case "android.permission.READ_CELL_BROADCASTS":
                groupName = "android.permission-group.SMS";
                break;
        }
        return groupName;
    }

    private String buildDeniedMessage(String[] permissions) {
        if ((permissions == null) && (permissions.length < 0)) {
            return null;
        }
        // The set makes several permissions of one group yield one label, in unspecified order; a
        // raw permission name returned by toPermissionGroup matches no case below and adds
        // nothing.
        HashSet<String> set = new HashSet<>();
        for (String p : permissions) {
            set.add(toPermissionGroup(p));
        }

        StringBuilder builder = new StringBuilder();
        for (String groupName : set) {
            switch (groupName) {
                case "android.permission-group.CALENDAR":
                    builder.append("日历").append(" ");
                    break;
                case "android.permission-group.PHONE":
                    builder.append("电话").append(" ");
                    break;
                case "android.permission-group.CONTACTS":
                    builder.append("通讯录").append(" ");
                    break;
                case "android.permission-group.LOCATION":
                    builder.append("位置").append(" ");
                    break;
                case "android.permission-group.SENSORS":
                    builder.append("传感器").append(" ");
                    break;
                case "android.permission-group.SMS":
                    builder.append("短信").append(" ");
                    break;
                case "android.permission-group.STORAGE":
                    builder.append("存储").append(" ");
                    break;
                case "android.permission-group.CAMERA":
                    builder.append("相机").append(" ");
                    break;
                case "android.permission-group.MICROPHONE":
                    builder.append("录音").append(" ");
                    break;
            }
        }
        // The fixed sentence is always appended, so the text is never empty even when no group
        // label was added.
        builder.append("权限申请被拒绝，请到 “应用信息 -> 权限” 中授予！");

        return builder.toString();
    }

    /**
     * call callback if granted
     */
    private void onGranted() {
        // Nulling after the call keeps a later result or button press from firing the same
        // callback twice.
        if (this.callback != null) {
            this.callback.onGranted();
            this.callback = null;
        }
    }

    private void showSettingsDialog(final Context context, final String message) {
        // Posted to the main looper so the dialog is built on the UI thread whatever thread calls
        // this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(message);
                builder.setPositiveButton("去手动授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);

                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        // NEW_TASK lets the start work from a non-activity context; NO_HISTORY and
                        // EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and
                        // recents once left.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, "无法跳转到设置, 请手动授权", Toast.LENGTH_SHORT).show();
                        }
                        // Reported as denied even after opening settings, since nothing is granted
                        // yet; the caller has to request again once the user returns.
                        onDenied();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDenied();
                    }
                });
                Dialog dialog = builder.create();
                // With back and outside-touch dismissal disabled, the dialog closes only through
                // one of the two buttons, and each of them reports onDenied.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    /**
     * True means a system prompt is worth trying: the platform says a rationale applies, as it
     * does after an ordinary denial, or PermissionStore has never seen the group, since the
     * platform also answers false on a first request. On false, requestWithMessage shows the
     * settings dialog instead.
     */
    private boolean shouldShowRationale(Activity activity, String[] permissions) {
        boolean ret = false;
        if (permissions != null) {
            for (String p : permissions) {
                Logger.debug("Permission","PermissionController, shouldShowRequest " + p + ": " + ActivityCompat.shouldShowRequestPermissionRationale(activity, p));
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                    ret = true;
                }
                String group = toPermissionGroup(p);
                // Marks the group as requested in this same pass, so a second call for that group
                // no longer treats it as new; the loop never stops early, so every group in the
                // list gets marked.
                if (!PermissionStore.getInstance(activity).isRequested(group)) {
                    Logger.debug("Permission",p + " is has not request before, in group " + group);
                    PermissionStore.getInstance(activity).setRequested(group, true);
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Below API 23 getDeniedPermissions yields null, so this is true; a null array gives an empty
     * list and is also true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        String[] denied = getDeniedPermissions(context, permissions);
        return denied == null || denied.length == 0;
    }

    /**
     * call callback if denied
     */
    private void onDenied() {
        if (this.callback != null) {
            this.callback.onDenied();
            this.callback = null;
        }
    }

    /**
     * Returns the permissions that are not granted yet; null below api 23.
     */
    private static String[] getDeniedPermissions(Context context, String[] permissions) {
        // Runtime grants start at API 23, where install-time permissions already hold, so null
        // stands for nothing denied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        } else {
            List<String> deniedPermissions = new ArrayList<String>();
            if (permissions != null) {
                for (String p : permissions) {
                    if (p != null && android.support.v4.content.ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(p);
                    }
                }
            }
            return deniedPermissions.toArray(new String[0]);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results carrying another code, or arriving with no request in flight, are dropped
        // without touching the callback.
        if (this.activity != null && requestCode == this.requestCode) {
           Logger.info("Permission", "PermissionController, onRequestPermissionsResult, code: " + requestCode + ", " + Arrays.toString(permissions) + ", ret:" + Arrays.toString(grantResults));
            // Every result must be granted; an empty grantResults, as when the request is
            // interrupted, leaves ret true, so the re-check below decides.
            boolean ret = true;
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    ret = false;
                    break;
                }
            }
            // Both checks must pass for onGranted, e.g. results {GRANTED, DENIED} fail on ret
            // alone even if the re-check passed.
            boolean granted = PermissionController.hasPermissions(this.activity, permissions);
            // Cleared before the callback runs, so a repeated delivery of the same result is
            // ignored.
            this.activity = null;
            if (ret && granted) {
                this.onGranted();
            } else {
                this.onDenied();
            }
        }
    }

    /**
     * request permissions
     *
     * @param activity android activity
     * @param permissions permission string
     * @param cb callback
     */
    public void request(Activity activity, String[] permissions, PermissionController.PermissionCallback cb) {
        // With no message, a settings dialog would show the text from buildDeniedMessage.
        requestWithMessage(activity, permissions, cb, null);
    }

    /**
     * request permissions
     * showDialog: if this permission group has not requested before, ignore the shouldShowRequestPermissionRationale
     */
    public void requestWithMessage(Activity activity, String[] permissions, PermissionController.PermissionCallback cb, String message) {

        // Stored before any check, replacing a pending callback from an earlier request, which
        // then never fires.
        this.callback = cb;
        Logger.debug("Permission", "PermissionController, request permissions " + Arrays.toString(permissions));
        String[] deniedPermissions = PermissionController.getDeniedPermissions(activity, permissions);
        Logger.debug("Permission", "PermissionController, deniedPermissions " + Arrays.toString(deniedPermissions));

        // Covers everything already granted and API levels below 23; the callback fires before
        // this method returns.
        if (deniedPermissions == null || deniedPermissions.length == 0) {
            Logger.debug("qrCode", "deniedPermissions is null");
            this.onGranted();
            return;
        }

        if (shouldShowRationale(activity, deniedPermissions)) {
            this.activity = activity;
            // The code falls in 0..254. The result may come back through any controller's
            // onRequestPermissionsResult.
            Random random = new Random(System.currentTimeMillis());
            this.requestCode = random.nextInt(255);
            Logger.debug("Permission", "PermissionController, requestPermission, code=" + this.requestCode + ": " + Arrays.toString(deniedPermissions) + ", " + buildDeniedMessage(deniedPermissions));
            ActivityCompat.requestPermissions(activity, deniedPermissions, this.requestCode);
        } else {
            // The custom message is used only on this settings-dialog path; null or empty falls
            // back to the built group list.
            this.showSettingsDialog(activity,TextUtils.isEmpty(message) ? buildDeniedMessage(deniedPermissions) : message);
        }
    }
}
