/*
 * Public entry point driven by JSON strings from the host. init copies config values into the
 * static MonitorConfig fields, installs crash capture through CrashReporter, then tries to start
 * an optional monitor class by reflection. updateAccount refreshes uid and role id, and
 * uploadError turns an error JSON into an ErrorInfo snapshot, wraps it in ErrorBuglyPostDP and
 * hands it to BuglyUploader. MonitorConfig is the shared state that the packet reads when its
 * content is built. updateAccount needs init to have run first, because
 * CrashReporter.updateAccount uses the report object that init creates.
 */
package com.zallarix.buglysdk;

import android.app.Activity;
import android.text.TextUtils;

import com.zallarix.e.c.net.GlobalConfig;
import com.zallarix.e.c.upload.BuglyUploader;
import com.zallarix.e.c.upload.MonitorConfig;
import com.zallarix.crash.CrashLog;
import com.zallarix.crash.CrashReporter;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class BuglySDKProxy {
    /**
     * Keys of the JSON strings given to init and updateAccount; setConfig and updateAccount read
     * the ones for server, log type, versions, hosts, inside, uid and role id.
     */
    public static final String TAG="BuglySDK";
    public static final String KEY_IS_AUTO_UPLOAD = "auto_upload";
    public static final String KEY_LOGIC_SERVICE_ID = "server";
    public static final String KEY_LOG_TYPE = "log_type";
    public static final String KEY_USER_ID = "uid";
    public static final String KEY_ROLE_ID = "role_id";
    public static final String KEY_ENGINE_VER = "engine_version";
    public static final String KEY_SCRIPT_VER = "script_version";
    public static final String KEY_CRASH_HOST = "bugly_crash_host";
    public static final String KEY_ERROR_HOST = "bugly_error_host";
    public static final String KEY_CRASH_LOG_NAME = "logname_crash";
    public static final String KEY_ERROR_LOG_NAME = "logname_error";
    public static final String KEY_IS_INSIDE = "inside";
    /**
     * The config is parsed before crash reporting starts. The null dir makes CrashReporter use
     * the storage crash directory.
     */
    public static void init(Activity act,String config) {
        setConfig(config);

        CrashReporter.init(act.getApplicationContext(),null);
        startAPMSDK(act);
    }

    /**
     * Reads "uid" and "role_id" into MonitorConfig.uid and roleId and passes them on
     * as uid and role id. optInt yields 0 for a missing or non-numeric key. Empty or invalid JSON
     * changes nothing.
     */
    public static void updateAccount(String config){
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject cfg =  new JSONObject(config);
                MonitorConfig.uid = cfg.optInt(KEY_USER_ID);
                MonitorConfig.roleId = cfg.optInt(KEY_ROLE_ID);
                CrashReporter.updateAccount(MonitorConfig.uid,MonitorConfig.roleId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * optString yields an empty string for a missing key, so a config without "server" resets
     * MonitorConfig.server to empty rather than keeping an earlier value. Invalid JSON fails in
     * the constructor before any field is written, so nothing changes.
     */
    private static void setConfig(String config) {
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject cfg = new JSONObject(config);

                MonitorConfig.server = cfg.optString(KEY_LOGIC_SERVICE_ID);
                MonitorConfig.logType = cfg.optString(KEY_LOG_TYPE);
                MonitorConfig.engineVersion = cfg.optString(KEY_ENGINE_VER);
                MonitorConfig.scriptVersion = cfg.optString(KEY_SCRIPT_VER);
                MonitorConfig.crashHost = cfg.optString(KEY_CRASH_HOST);
                MonitorConfig.errorHost = cfg.optString(KEY_ERROR_HOST);
                // Only the value 1 turns collapseEnabled on; 0, 2, a missing key or non-numeric
                // text all give false.
                MonitorConfig.collapseEnabled = (cfg.optInt(KEY_IS_INSIDE)==1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * installAuto is looked up as a public method taking an Activity and invoked with a null
     * receiver, so it must be static. Any Throwable, including a missing class, is caught and only
     * logged, so init still completes.
     */
    private static void startAPMSDK(Activity act){

        try {
            Class<?> cls = Class.forName("com.zallarix.monitor.core.APMProxy");
            Method method = cls.getMethod("installAuto", Activity.class);
            method.invoke(null,act);
        } catch (Throwable t){
            CrashLog.debug("APMProxy IllegalAccessException");
        }
    }

    public static void uploadError(String data) throws Exception {

        // With logging disabled the call only writes a debug line and never throws.
        if (GlobalConfig.logEnabled) {
            String stackContent = "";
            String errorName = null;
            try {
                JSONObject cfg = new JSONObject(data);
                errorName = cfg.optString("error_name");
                stackContent = cfg.optString("stack_content");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Invalid JSON leaves errorName null, and a missing key gives an empty string; both
            // end in this exception. A missing stack_content just leaves the stack empty.
            if(TextUtils.isEmpty(errorName)){
                throw new Exception("miss error_name");
            }
            // The figures are sampled at this call, not when the packet is sent.
            ErrorInfo eventInfo = new ErrorInfo(errorName);
            eventInfo.setStack(stackContent);
            ErrorBuglyPostDP eventPacker = ErrorBuglyPostDP.genEvent(eventInfo);
            BuglyUploader.getInstance().upload(eventPacker);

        }else{
            CrashLog.debug("uploadError is not auto upload");

        }
    }

    public static String getSDKVersion(){
        return "1.2";
    }
}
