/*
 * Static Unity entry points for runtime permissions: checking a grant, requesting through
 * PermissionFragment, sending the user to the app's settings page and showing a short toast.
 * checkVersion is true below API 23, and there CheckPermission reports granted, HaveRefusedRequest
 * reports false and RequestPermission does nothing. Results of a request arrive later through the
 * ICallBack, not from RequestPermission itself.
 */
package com.zallarix.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class PermissionManager {

    private static Activity GetUnityActivity()
    {
        return UnityPlayer.currentActivity;
    }

    private static boolean checkVersion() {
        // True below Android M, where permissions are granted at install time and no runtime
        // request is needed.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    //用于检查当前是否授权
    public static boolean CheckPermission(String permission) {
        return checkVersion() || GetUnityActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    // 判断之前是否拒绝过该权限申请
    public static boolean HaveRefusedRequest(String permission) {
        // Below M this is always false, because the short-circuit skips the rationale query.
        return !checkVersion() && GetUnityActivity().shouldShowRequestPermissionRationale(permission);
    }

    public static void RequestPermission(String[] permissions, ICallBack callback) {
        // A null activity, permission list or callback also returns at once, so the callback is
        // never called in those cases.
        if (checkVersion() || GetUnityActivity() == null || permissions == null || callback == null)
            return; // 如果是6.0以下，不需要申请直接通过
        //申请
        final PermissionFragment fragment = new PermissionFragment(GetUnityActivity(), callback);
        Bundle bundle = new Bundle();
        bundle.putStringArray("permissions", permissions);
        // This fixed code is what PermissionFragment compares against when results come back.
        final int RequestCode = 1;
        bundle.putInt("requestCode", RequestCode);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = GetUnityActivity().getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Container id 0 adds the fragment with no view, so it only exists to receive the
        // permission result.
        transaction.add(0, fragment);
        transaction.commit();

    }

    public static void AskforPermission(String title, String content, String SettingsStr, String NoSettingsStr) {


        // Two-button dialog: the positive button opens the app's system settings page and the
        // negative button only closes the dialog.
        new AlertDialog.Builder(GetUnityActivity())
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(SettingsStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 如果确定就启动设置
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        // The "package" scheme URI with this app's package name tells the settings
                        // screen which app's details to show.
                        Uri uri = Uri.fromParts("package", GetUnityActivity().getPackageName(), null);
                        intent.setData(uri);
                        GetUnityActivity().startActivity(intent);

                    }
                })
                .setNegativeButton(NoSettingsStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public static void ShowNotice(String content){
        // Shows the text briefly using LENGTH_SHORT on the current Unity activity.
        Toast.makeText(GetUnityActivity(),content,Toast.LENGTH_SHORT).show();
    }

}
