/*
 * Records Java crashes. handleCrash renders the throwable's stack trace and logs it line by line
 * with a fixed device description. When a directory is given, it appends the message, stack and
 * device text to a timestamped file, then appends a stats JSON from the crash2 reporter to the
 * same file. Both writers open the file through prepareLogFile, which reuses an existing regular
 * file or creates it with any missing folders, and returns null to skip writing when that fails.
 */
package com.zallarix.crash;

import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

public class CrashLogWriter {

    /**
     * Built once when the class loads; the Build values stay fixed while the process runs.
     */
    private static final String deviceInfo;

    static {
        deviceInfo = "Product:" + Build.PRODUCT +
                "\nCPU_ABI:" + Build.CPU_ABI +
                "\nTAGS:" + Build.TAGS +
                "\nVERSION_CODES.BASE:" + Build.VERSION_CODES.BASE +
                "\nMODEL:" + Build.MODEL +
                "\nSDK:" + Build.VERSION.SDK_INT +
                "\nVERSION.RELEASE:" + Build.VERSION.RELEASE +
                "\nDEVICE:" + Build.DEVICE +
                "\nDISPLAY:" + Build.DISPLAY +
                "\nBRAND:" + Build.BRAND +
                "\nBOARD:" + Build.BOARD +
                "\nFINGERPRINT:" + Build.FINGERPRINT +
                "\nID:" + Build.ID +
                "\nMANUFACTURER:" + Build.MANUFACTURER +
                "\nUSER:" + Build.USER;
    }

    /**
     * Returns null when the parent folder cannot be made or createNewFile returns false. The ||
     * skips creating the file if mkdirs failed.
     */
    private static File createLogFile(File logFile) throws IOException {
        if (!logFile.getParentFile().exists()) { // 文件夹不存在
            if (!logFile.getParentFile().mkdirs() || !logFile.createNewFile()) // 新建文件夹，并在此文件夹下创建新的文件，若创建失败返回 null
                logFile = null;
        } else {
            if (!logFile.createNewFile()) // 创建文件 若失败返回 null
                logFile = null;
        }
        return logFile;
    }

    /**
     * Names look like "Stack-[sdkver 1.2]-" plus the time in the yyyy.MM.dd.HH.mm.ss pattern and
     * ".log". Two crashes within the same second therefore share one file, and since the writers
     * append, their records are joined.
     */
    private static String buildLogFileName(String version, long timeStamp) {
        String timeStr = CrashUtil.formatTime(timeStamp, "yyyy.MM.dd.HH.mm.ss");
        return String.format(Locale.getDefault(), "Stack-[sdkver %s]-%s.log", version, timeStr);
    }

    /**
     * Runs on the crashing thread from CrashHandler. crashDir is joined to the file name with no
     * separator, so it must end with one.
     */
    public static void handleCrash(String crashDir, Thread t, Throwable e) {
        String msg = "Crash in Thread (" + t.getId() + ") sdkVersion:" + CrashReporter.getVersion();

        String stackInfo;
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        stackInfo = stringWriter.toString();

        if (stackInfo != null) {
            String[] stringArray = stackInfo.split("\n");
            for (String s : stringArray) {
                CrashLog.error(s);
            }
        }
        CrashLog.error(deviceInfo);
        CrashLog.error("异常退出！！！！！！");

        CrashUtil.md5Hex(stackInfo);

        long timeNow = System.currentTimeMillis();
        // An empty crashDir skips the file but keeps the logcat output above.
        if (!TextUtils.isEmpty(crashDir)) {
            String logPath = crashDir + buildLogFileName(CrashReporter.getVersion(), timeNow);
            // The stats line goes last, since the crash2 reporter reads it back as the last line.
            writeLogFile(logPath, new String[]{msg + "\n", stackInfo, deviceInfo + "\n"});
            writeCrashHeader(logPath);
        }
    }

    /**
     * Appends the stats JSON from the crash2 reporter to the file.
     */
    private static void writeCrashHeader(String logPath) {
        CrashLog.debug("handleCrashHead =" + logPath);
        File logFile = null;
        String headInfo = com.zallarix.crash2.CrashReporter.getInstance().buildStatsJson();

        logFile = prepareLogFile(logPath);
        if (logFile != null) {
            FileWriter fw = null;
            try {
                // Append mode puts the stats after what writeLogFile already wrote to the file.
                fw = new FileWriter(logFile, true);
                if (fw != null) {
                    fw.write(headInfo);
                    fw.close();
                    // Nulling fw after a successful close keeps the finally block from closing it
                    // twice; that block closes only after a failed write.
                    fw = null;
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Elements are written in order with no separator, so callers supply their own newlines, as
     * handleCrash does. An existing file at the path is appended to, not replaced.
     */
    private static void writeLogFile(String logPath, String[] stackInfo) {
        CrashLog.debug("writeStackFile =" + logPath);
        File logFile = prepareLogFile(logPath);
        if (logFile != null) {
            FileWriter fw = null;
            try {
                fw = new FileWriter(logFile, true);
                if (fw != null) {
                    for (String stringItem : stackInfo) {
                        fw.write(stringItem);
                    }
                    fw.close();
                    fw = null;
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Yields null for a path that exists but is not a regular file, such as a folder, and when
     * creation throws or fails. Callers skip writing on null.
     */
    private static File prepareLogFile(String logPath) {
        File logFile = null;
        try {
            logFile = new File(logPath);
            if (logFile.exists()) {
                if (!logFile.isFile()) {
                    logFile = null;
                }
            } else  {
                logFile = createLogFile(logFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            logFile = null;
        }
        return logFile;
    }

    /**
     * Returns true only when it made the folder just now. It returns false both for an existing
     * folder and for a failed mkdirs, so the result cannot tell them apart. The added separator
     * changes only the local copy, not the caller's string.
     */
    public static boolean ensureDirectory(String path){
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        File logDir = new File(path);
        if (!logDir.exists()) {
            return logDir.mkdirs();
        }
        return false;
    }
}
