/*
 * Packs one ErrorInfo into a packet for BuglyUploader. genEvent is the only way to create one. The
 * constructor stamps the creation time, which getId appends to "BuglyError", so a packet made at
 * 12345 ms gets the id "BuglyError-12345". getContent reads device, app and network details and
 * the static MonitorConfig fields when it is called, not at creation, so account changes made by
 * updateAccount after creation still show up.
 */
package com.zallarix.buglysdk;

import android.os.Build;

import com.zallarix.e.c.net.AppVersionUtil;
import com.zallarix.e.c.net.NetworkStateMgr;
import com.zallarix.e.c.net.TelephonyUtil;
import com.zallarix.e.c.net.cache.HashList;
import com.zallarix.packet.BigDataPacker;
import com.zallarix.e.c.upload.BuglyUploader;
import com.zallarix.e.c.upload.MonitorConfig;

import org.json.JSONObject;

public class ErrorBuglyPostDP extends BigDataPacker{
    private static String TAG="BuglyError";
    private final ErrorInfo mErrorInfo;
    /**
     * Two packets created in the same millisecond get equal ids.
     */
    private final long TIME_TAG;

    private ErrorBuglyPostDP(ErrorInfo errorInfo){
        mErrorInfo = errorInfo;
        TIME_TAG = System.currentTimeMillis();
    }

    public static ErrorBuglyPostDP genEvent(ErrorInfo errorInfo){
        return new ErrorBuglyPostDP(errorInfo);
    }



    @Override
    public JSONObject getContent() {
        String deviceName = TelephonyUtil.getDeviceId2(BuglyUploader.getContext());

        // One HashList serves two groups. App and device attributes go into attrstr, then clear
        // empties the list so none of them leak into hardstr, which holds the ErrorInfo numbers.
        HashList map = new HashList();

        map.put("engine_version", MonitorConfig.engineVersion);
        map.put("client_version",AppVersionUtil.getAppVersion(BuglyUploader.getContext()));
        map.put("script_version", MonitorConfig.scriptVersion);
        map.put("download_channel","");
        map.put("os_version","Android:" + Build.VERSION.RELEASE);
        map.put("login_platform","2");
        map.put("net_op",TelephonyUtil.getOperatorName(BuglyUploader.getContext()));
        map.put("error_name", mErrorInfo.mErrorName);
        map.put("stack_content",mErrorInfo.mStack);
        map.put("device",Build.MODEL);
        map.put("jailbreak","");
        map.put("network_env",String.valueOf(getNetworkDesc(BuglyUploader.getContext())));

        String attrstr = genMap(map);
        map.clear();
        map.put("usetime", String.valueOf(mErrorInfo.runTime));
        map.put("storage", String.valueOf(mErrorInfo.freeDisk));
        map.put("usestorage", String.valueOf(mErrorInfo.usedDisk));
        map.put("usemem",String.valueOf(mErrorInfo.appUesdMemory));
        map.put("availablemem",String.valueOf(mErrorInfo.freeMemory));

        String hardstr = genMap(map);
        // innerBuild takes its values by position, with the attribute string before the hardware
        // string at the end.
        return innerBuild(getTimeStr(),MonitorConfig.server, MonitorConfig.scriptErrorMonitorTag,MonitorConfig.logType,deviceName,MonitorConfig.uid,MonitorConfig.roleId,
                NetworkStateMgr.getLocalIp(),attrstr,hardstr);
    }

    @Override
    public String getId() {
        return TAG+"-"+TIME_TAG;
    }

    @Override
    public String getTargetAddress() {
        // The upload target is MonitorConfig.errorHost, which setConfig fills from
        // "bugly_error_host".
        return MonitorConfig.errorHost;
    }

    @Override
    public String getTargetAddressSuffix() {
        return null;
    }
}
