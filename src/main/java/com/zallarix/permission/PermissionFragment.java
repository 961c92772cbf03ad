/*
 * A headless fragment that makes one runtime permission request for PermissionManager, reports
 * each permission's outcome to an ICallBack and then removes itself. Its arguments must hold
 * "permissions" and "requestCode" before it is added. When the framework re-creates it through the
 * no-argument constructor, there is no callback, so onCreate just removes it.
 */
package com.zallarix.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The lint check is suppressed because the fragment has a constructor that takes arguments.
 */
@SuppressLint("ValidFragment")
public class PermissionFragment extends Fragment{

    public PermissionFragment() {
        currentActivity = null;
        RequestCallback = null;
    }

    public PermissionFragment(Activity activity,ICallBack Callback) {
        RequestCallback = Callback;
        currentActivity = activity;
    }

    private final ICallBack RequestCallback;
    private int RequestCode = 0;
    private final Activity currentActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a callback no one could receive results, so the fragment removes itself instead
        // of requesting.
        if (RequestCallback == null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(this);
            transaction.commit();
        }
        else {
            String permissions[] = getArguments().getStringArray("permissions");
            RequestCode = getArguments().getInt("requestCode");
            // The request code is kept in RequestCode so the result handler can ignore results for
            // other requests.
            requestPermissions(permissions,RequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RequestCode) {
            // The loop stops at the shorter of the two arrays, so a mismatched result cannot index
            // past either one.
            for (int index = 0; index < permissions.length && index < grantResults.length; index++) {
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED)
                    RequestCallback.PermissionGranted(permissions[index]);
                else {
                    // A denial with no rationale shown is reported as PermissionDeniedAndDotAsk;
                    // with a null activity every denial falls to PermissionDenied.
                    if (currentActivity != null &&
                            !currentActivity.shouldShowRequestPermissionRationale(permissions[index])
                            ) {
                        //不在显示请求框
                        RequestCallback.PermissionDeniedAndDotAsk(permissions[index]);
                    }
                    else
                        RequestCallback.PermissionDenied(permissions[index]);
                }
            }

            //删除已经分配/拒绝的占位符
            FragmentManager fragmentManager = getFragmentManager();
            // The fragment is removed only after all results are dispatched.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.commit();

        }
    }


}
