/*
 * Static helpers for a Unity Android player that read the packaged assets, copy them to storage
 * and query device, network, permission and installed-app details. CopyAssets recursively mirrors
 * an asset path onto the file system, LoadAssetsFile reads one asset fully into memory and
 * IsAssetsFile probes whether an asset opens. Network and app-list queries are passed on to
 * NativeNet and NativeNormal along with the activity's context or package manager. Every method
 * except GetMac reads UnityPlayer.currentActivity, so that must be set before any of them runs.
 */
package com.zallarix.nativehelp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NativeHelp {

    /**
     * Reads the Unity activity afresh on each call rather than caching it, so callers always get
     * whatever activity Unity currently holds.
     */
    private static Activity GetUnityActivity()
    {
        return UnityPlayer.currentActivity;
    }

    public static void CopyAssets(String assetDir, String dir, boolean IfForceCover) {
        try {
            // list gives the entry names under assetDir, and a non-empty array means a directory;
            // an empty directory therefore falls through to the file branch.
            String[] files = GetUnityActivity().getAssets().list(assetDir);
            if (files.length > 0) { // 如果是目录
                File file = new File(dir);
                file.mkdirs();// 如果文件夹不存在，则递归
                for (String fileName : files) {
                    // Child paths are built by joining with "/", so CopyAssets("data", "/x/data",
                    // false) with the asset data/a.txt writes /x/data/a.txt.
                    CopyAssets(assetDir + "/" + fileName, dir + "/" + fileName, IfForceCover);
                }
            } else { // 如果是文件
                // The stream is opened before the existence check, which is why the skip path
                // below has to close it.
                InputStream inputStream = GetUnityActivity().getAssets().open(assetDir);
                File file = new File(dir);
                // An existing file is kept unless IfForceCover is true, so a repeat call without
                // it only fills in missing files.
                if (file.exists() && !IfForceCover){
                    inputStream.close();
                    return ;
                }
                 // 如果是覆盖 或者 文件不存在
                if (!file.getParentFile().exists()) { // 如果文件的目录不存在
                    // A failed mkdirs is only printed; the FileOutputStream below then throws and
                    // the outer catch absorbs it.
                    if(!file.getParentFile().mkdirs()) // 创建文件夹
                        System.out.println("创建失败");
                }
                FileOutputStream fileOutputStream = null;
                try {
                    // FileOutputStream truncates an existing file, so an overwrite replaces the
                    // old contents entirely.
                    fileOutputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                    }
                    fileOutputStream.flush();
                } finally {
                    inputStream.close();
                    if (fileOutputStream != null) fileOutputStream.close();
                }
            }
        } catch (Exception e) {
            // Every failure is swallowed, so the caller gets no signal and a partly copied tree
            // may remain.
            e.printStackTrace();
        }
    }

    /**
     * Returns the whole asset as a byte array, or null when opening or reading throws IOException,
     * such as for a missing path.
     */
    public static byte[] LoadAssetsFile(String FilePath) {

        AssetManager assetManager = GetUnityActivity().getAssets();
        try {
            InputStream inputStream = assetManager.open(FilePath);
            if (inputStream != null) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                int len = -1;
                byte[] buffer = new byte[1024];
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // collected bytes.
                outputStream.close();
                inputStream.close();
                return outputStream.toByteArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only when the asset opens; any path that open rejects prints a stack trace and
     * gives false.
     */
    public static boolean IsAssetsFile(String FilePath) {
        AssetManager assetManager = GetUnityActivity().getAssets();
        try {
            InputStream inputStream = assetManager.open(FilePath);
            if (inputStream != null) {
                inputStream.close();
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }


    /*************************获取IMEI******************************/

    public static String GetImei() {
        TelephonyManager mTelephonyMgr = (TelephonyManager) GetUnityActivity().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyMgr.getDeviceId();
    }

    public static String GetMac() {
        return NativeNet.getMacAddress();
    }

    public static String GetIp() {
        return NativeNet.getIPAddress(GetUnityActivity().getApplicationContext());
    }

    /**
     * Checks the calling process or this app.
     */
    public static boolean HasPermission(String permission) {
        return GetUnityActivity().getApplicationContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String GetNetType() {
        return NativeNet.getNetType(GetUnityActivity().getApplicationContext());
    }

    public static String GetAppsTimeInfo() {
        return NativeNormal.GetAppsTimeInfo(GetUnityActivity().getPackageManager());
    }
    
}
