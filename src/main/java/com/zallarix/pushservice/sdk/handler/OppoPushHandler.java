/*
 * Push handler for OPPO devices, holding the context, app key and secret passed in by
 * PushConfig.Builder.addOppo. isSupported rejects a null context or empty credentials before
 * asking the OPPO SDK whether push is available, and any exception counts as unsupported.
 * Registration, with an OppoPushCallback to receive results, runs only in the app's main process.
 * The main process is found by matching the current pid's process name to the package name.
 */
package com.zallarix.pushservice.sdk.handler;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import com.zallarix.pushservice.sdk.channel.OppoPushCallback;
import com.zallarix.pushservice.sdk.log.Logger;

public class OppoPushHandler  extends PushHandler{
    /**
     * Only isSupported reads this field; startPush uses the context passed to it instead.
     */
    private Context context = null;
    private String appKey = null;
    private String appSecret = null;

    OppoPushHandler(Context context,String appKey, String appSecret) {
        this.context = context;
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /**
     * Looks up this process's name among the running processes and compares it with the package
     * name. A Throwable, a null list or no pid match leaves the name null and gives false. For
     * example, a process named "pkg:remote" does not equal "pkg", so it is not treated as the main
     * process.
     */
    private static boolean isMainProcess(Context context) {
        String pName = null;
        try {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    ActivityManager.RunningAppProcessInfo apinfo = list.get(i);
                    if (apinfo.pid == pid) {
                        pName = apinfo.processName;
                        break;
                    }
                }
            }
        } catch (Throwable e) {
        }
        return pName != null && TextUtils.equals(pName,context.getPackageName());
    }
    @Override
    public String getName() {
        return "oppo";
    }

    @Override
    void startPush(Context context, PushConfig config) {
        // In any other process the registration is skipped and only an error is logged; the chain
        // does not move on to a later handler.
        if(isMainProcess(context))
            com.a.a.a_2.c().a(context, appKey, appSecret, new OppoPushCallback(context));
        else
            Logger.error("OppoPush","not running on main process.");
    }

    @Override
    boolean isSupported() {
        try {
            if (context == null) {
                Logger.error("OppoPush", "context should not be null");
                return false;
            }

            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
                Logger.error("OppoPush", "invalid appKey or appSecret");
                return false;
            }

            if (!com.a.a.a_2.a(context)) {
                Logger.error("OppoPush","opush is not supported");
                return false;
            }
            return true;
        } catch (Exception e) {
                Logger.error("OppoPush", "error while checking isSupportPush, error: " + e.getMessage());
            }
        return false;
    }

    @Override
    String[] getRequiredPermissions() {
        return null;
    }
}
