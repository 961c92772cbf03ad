/*
 * Turns one CrashInfo into an upload packet. The constructor hands the crash file path to
 * ParamPacket and keeps the record for build(). build() combines the record's metrics with
 * MonitorConfig values and device, network and version lookups, passed to buildQuery as
 * alternating names and values. CrashReporter creates it through create() and gives it to
 * BuglyUploader. The target is MonitorConfig.crashHost, with a null id and a null address suffix.
 */
package com.zallarix.crash2;

import android.os.Build;

import com.zallarix.e.c.net.AppVersionUtil;
import com.zallarix.e.c.net.NetworkStateMgr;
import com.zallarix.e.c.net.TelephonyUtil;
import com.zallarix.e.c.net.cache.HashList;
import com.zallarix.packet.ParamPacket;
import com.zallarix.e.c.upload.MonitorConfig;
import com.zallarix.e.c.upload.BuglyUploader;

public class CrashUploadRequest extends ParamPacket {
    private CrashInfo info;

    public static CrashUploadRequest create(CrashInfo info) {
        return new CrashUploadRequest(info);
    }

    private CrashUploadRequest(CrashInfo info) {
        super(info.filePath);
        this.info = info;
    }

    // Joins the entries as "key:value" pairs separated by commas
    protected String formatParams(HashList<String, String> params) {
        // Null or empty input gives an empty string.
        if (null == params || params.size() <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // first marks the opening pair so that commas go only between pairs. E.g. a=1 and b=null
        // give a:1,b: because orEmpty turns null into an empty string.
        for (int i = 0, first = 1; i < params.size(); i++) {
            if (first == 0) {
                sb.append(",");
            } else {
                first = 0;
            }
            String key = params.getKeyByPosition(i);
            String value = params.getByPosition(i);
            value = orEmpty(value);
            sb.append(key + ":" + value);
        }
        return sb.toString();
    }

    protected String orEmpty(String value) {
        if (value == null)
            return "";
        return value;
    }

    @Override
    public String build() {
        // The device id and the other device lookups are fetched again on every build call, not
        // cached in the request.
        String udid = TelephonyUtil.getDeviceId2(BuglyUploader.getContext());
        HashList<String, String> hashList = new HashList<>();
        // This is the only entry, so stats_col is always inside:1 or inside:0 depending on
        // MonitorConfig.collapseEnabled.
        hashList.put("inside",MonitorConfig.collapseEnabled?"1":"0");
        // A userId or roleId of 0 in the crash record falls back to MonitorConfig.uid or
        // roleId, the same fields buildStatsJson writes as user_id and role_id.
        return buildQuery(
                "ftime", getTimeStr(),
                "server", MonitorConfig.server,
                "logname", MonitorConfig.collapseMonitorTag,
                "log_type", MonitorConfig.logType,
                "udid", udid,
                "uid", info.userId != 0 ? info.userId : MonitorConfig.uid,
                "role_id", info.roleId != 0 ? info.roleId : MonitorConfig.roleId,
                "ip", NetworkStateMgr.getLocalIp(),
                "engine_version", MonitorConfig.engineVersion,
                "client_version", AppVersionUtil.getVersion(BuglyUploader.getContext()),
                "script_version", MonitorConfig.scriptVersion,
                "download_channel", "",
                "os_version", "Android:" + Build.VERSION.RELEASE,
                "login_platform", 2,
                "device", Build.MODEL,
                "graphics", "",
                "jailbreak", "",
                "storage", info.storage,
                "usestorage", info.useStorage,
                "usemem", info.useMem,
                "availablemem", info.availableMem,
                "net_op", TelephonyUtil.getOperatorName(BuglyUploader.getContext()),
                "network_env", getNetworkDesc(BuglyUploader.getContext()),
                "usetime", info.useTime,
                "col_type", info.colType,
                "stats_col", formatParams(hashList));
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getTargetAddress() {
        return MonitorConfig.crashHost;
    }

    @Override
    public String getTargetAddressSuffix() {
        return null;
    }
}
