/*
 * Wraps one CrashInfo as a report request. The constructor passes the log file's path to
 * RequestBase. build flattens the crash fields, device and app details, and GameConstants values
 * into one request body through joinFields.
 */
package com.zallarix.crash;

import android.os.Build;

import com.zallarix.sdk.report.core.GameConstants;
import com.zallarix.sdk.report.core.GameContext;
import com.zallarix.sdk.report.request.RequestBase;
import com.zallarix.sdk.report.util.AppInfoUtil;
import com.zallarix.sdk.report.util.DeviceInfoUtil;
import com.zallarix.sdk.report.util.NetworkInfoUtil;
import com.zallarix.sdk.report.util.collection.ParamMap;

/**
 * 崩溃信息上传,只负责将获取到的崩溃信息传给上报controller,其它事情与它无关
 */
public class CrashUploadRequest extends RequestBase {

    static final long serialVersionUID = 10002000L;
    private CrashInfo info;

    private CrashUploadRequest(CrashInfo info) {
        super(info.filePath);
        this.info = info;
    }

    /**
     * The only way to get an instance, since the constructor is private. info must be non-null
     * because its filePath is read in the constructor.
     */
    public static CrashUploadRequest create(CrashInfo info) {
        return new CrashUploadRequest(info);
    }

    ////////////以下是RequestBase要求实现的方法////////////
    @Override
    public String getTargetAddress() {
        return GameConstants.targetAddress;
    }

    @Override
    public String getTargetAddressSuffix() {
        return null;
    }

    @Override
    public String build() {
        String udid = DeviceInfoUtil.getUdid(GameContext.getContext());
        ParamMap<String, String> statCol = new ParamMap<>();
        // GameConstants.inside becomes "1" or "0" in the stats map, which joinParams renders as
        // "inside:1" or "inside:0" for the stats_col field.
        if (GameConstants.inside) {
            statCol.put("inside", "1");
        } else {
            statCol.put("inside", "0");
        }

        // Values recorded in the crash log take precedence for uid and role_id. A non-zero
        // info.userId is sent as is, while 0 (also what genCrashInfo leaves for a missing key)
        // falls back to GameConstants.uid at upload time. Memory, storage and usetime come from
        // the log, not from the current device state.
        return joinFields(
                "ftime", getTimeStr(),
                "server", GameConstants.server,
                "logname", GameConstants.logName,
                "log_type", GameConstants.logType,
                "udid", udid,
                "uid", 0 != info.userId ? Integer.valueOf(info.userId) : GameConstants.uid,
                "role_id", 0 != info.roleId ? Integer.valueOf(info.roleId) : GameConstants.roleId,
                "ip", NetworkInfoUtil.getIp(),
                "engine_version", GameConstants.engineVersion,
                "client_version", AppInfoUtil.getClientVersion(GameContext.getContext()),
                "script_version", GameConstants.scriptVersion,
                "download_channel", "",
                "os_version", ("Android:" + Build.VERSION.RELEASE),
                "login_platform", 2,
                "device", Build.MODEL,
                "graphics", "",
                "jailbreak", "",
                "storage", info.storage,
                "usestorage", info.useStorage,
                "usemem", info.useMem,
                "availablemem", info.availableMem,
                "net_op", DeviceInfoUtil.getNetOperator(GameContext.getContext()),
                "network_env", getNetworkDesc(GameContext.getContext()),
                "usetime", info.useTime,
                "col_type", info.colType,
                "stats_col", joinParams(statCol));
    }

    @Override
    public String getId() {
        return null;
    }

    /**
     * Maps null to an empty string so a missing value never prints as "null".
     */
    protected String orEmpty(String value) {
        return (value == null) ? "" : value;
    }

    /**
     * Produces key:value pairs joined by commas in index order, e.g. entries inside=1 and a=null
     * give "inside:1,a:". A null or empty map gives an empty string.
     */
    protected String joinParams(ParamMap<String, String> params) {
        if (params != null && params.size() > 0) {
            StringBuilder builder = new StringBuilder();
            boolean isFirst = true;
            for (int i = 0; i < params.size(); i++) {
                if (!isFirst) {
                    builder.append(",");
                } else {
                    isFirst = false;
                }
                String key = params.keyAt(i);
                String value = orEmpty(params.valueAt(i));
                builder.append(key + ":" + value);
            }
            return builder.toString();
        }
        return "";
    }
}
