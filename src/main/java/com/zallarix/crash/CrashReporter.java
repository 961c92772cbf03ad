package com.zallarix.crash;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.catcher.CrashCatcher;
import com.zallarix.util.StorageUtil;
import com.zallarix.dycrashcatcher.DyCrashReport;

/**
 * 崩溃日志上报
 */
public class CrashReporter {

    public static String crashDir = null;

    private static boolean initialized = false;
    private static DyCrashReport crashReport;
    private static Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * 版本号
     */
    public static String getVersion() {
        return "1.2";
    }

    /**
     * 更新帐号重要数据接口
     */
    public static void updateAccount(int uid, int roleId) {
        // crashReport is only set inside installNativeHandler, so init must run before this is
        // called.
        crashReport.UpdateAccount(uid, roleId);
    }

    /**
     * 设置崩溃收集器
     */
    public static void init(Context context, String dir) {
        // A null or empty dir falls back to the crash directory from StorageUtil. Either way
        // crashDir becomes the prefix of every crash log path.
        if (!TextUtils.isEmpty(dir)) {
            crashDir = dir;
        } else {
            crashDir = StorageUtil.getCrashDir(context);
        }
        // The crash2 reporter scans this folder for the files that the handlers write.
        CrashCatcher.crashDir = crashDir;

        // CrashHandler keeps the handler that is default when it is built, so it must be created
        // before it replaces that handler.
        defaultHandler = new CrashHandler();
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);

        installNativeHandler();

        com.zallarix.crash2.CrashReporter.getInstance().init(context);
    }

    private static void installNativeHandler() {
        // Repeated init calls install the native handler once. A crashDir set by a later call is
        // not passed to it.
        if (!initialized) {
            CrashLogWriter.ensureDirectory(CrashReporter.crashDir);
            crashReport = new DyCrashReport();
            crashReport.InstallJNI(CrashReporter.crashDir);
            initialized = true;
        }
    }
}
