/*
 * Finds crash log files in a prioritized list of directories and hands each one to the reporting
 * pipeline as an upload request. Network state changes drive it: init registers the singleton as a
 * network listener, and onNetWorkStateMgrChange then starts scanCrashDirs. scanCrashDirs builds
 * the directory list, uploadCrashDirs walks each directory, and uploadCrash checks the file and
 * the CrashConfig.autoUpload switch. genCrashInfo then parses the log's last line into a
 * CrashInfo. That last line is expected to be the JSON built by buildUsageJson, whose keys
 * genCrashInfo reads back.
 */
package com.zallarix.crash;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.zallarix.log.LogConfig;
import com.zallarix.log.Logger;
import com.zallarix.sdk.device.MemoryUtil;
import com.zallarix.sdk.device.StorageUtil;
import com.zallarix.sdk.report.core.GameConstants;
import com.zallarix.sdk.report.core.GameContext;
import com.zallarix.sdk.report.util.CrashConfig;
import com.zallarix.sdk.report.util.NetworkInfoUtil;
import com.zallarix.sdk.report.util.NetworkStateListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crash 日志管理+ 负责获取信息给上报模块
 */
public class CrashLogManager implements NetworkStateListener {

    /**
     * Created eagerly at class load, so getInstance never returns null and needs no locking.
     */
    private static CrashLogManager instance = new CrashLogManager();

    private CrashLogManager() {

    }

    public static CrashLogManager getInstance() {
        return instance;
    }

    /**
     * 读取文件的最后一行
     *
     * @param file     文件
     * @param charset  字符集
     */
    public static String readLastLine(File file, String charset) throws IOException {
        // A missing, directory or unreadable file gives null, and a zero-length file gives an
        // empty string. Otherwise the result keeps any trailing newline, because the backward scan
        // starts one byte before the end.
        if (!file.exists() || file.isDirectory() || !file.canRead()) {
            return null;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            long len = raf.length();
            if (len == 0L) {
                return "";
            } else {
                long pos = len - 1;
                // Because pos is decremented before the first read, a final '\n' is never taken as
                // the separator. Example: for "ab\ncd\n" (length 6), positions 4 and 3 hold 'd'
                // and 'c', and position 2 holds '\n'. The loop breaks with the pointer at 3, and
                // the 3 bytes "cd\n" are returned.
                while (pos > 0) {
                    pos--;
                    raf.seek(pos);
                    // 判断是不是换行符
                    if (raf.readByte() == '\n') {
                        break;
                    }
                }

                // No newline was found before the start, so the whole file is returned. A one-byte
                // file skips the loop and lands here too.
                if (pos == 0) {
                    raf.seek(0);
                }

                // readByte left the pointer just past the newline (or at 0 after the rewind), so
                // this length covers exactly the last line.
                byte[] bytes = new byte[(int) (len - raf.getFilePointer())];
                raf.read(bytes);
                // A null charset decodes with the platform default encoding.
                if (charset == null) {
                    return new String(bytes);
                } else {
                    return new String(bytes, charset);
                }
            }
        } catch (FileNotFoundException e) {
            // A file removed between the checks above and opening yields null; other I/O errors
            // propagate to the caller.
            return null;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * 处理单个文件
     */
    private void uploadCrash(String path) {
        // The switch is read again for every file, not once per scan.
        if (!CrashConfig.autoUpload) {
            Logger.info("uploadCrash is not auto upload");
            return;
        }
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            Logger.info("uploadCrash file is not exist");
            return;
        }

        // genCrashInfo returns null only if the file vanished after the check above. A log without
        // a parsable last line still yields a CrashInfo with zeroed usage fields.
        CrashInfo info = genCrashInfo(path);
        if (info == null) {
            Logger.info("uploadCrash CrashInfo gen failed");
            return;
        }

        CrashUploadRequest request = CrashUploadRequest.create(info);
        // The log file is not removed or marked by this method.
        GameContext.getInstance().report(request);
    }

    /**
     * 处理目录集合
     */
    private void uploadCrashDirs(List<String> dirs) {
        // Directories are visited in list order, so files in higher-priority directories are
        // reported first. Entries that are not directories are skipped. listFiles returns null on
        // an I/O error, which the inner check guards. Subdirectories inside a crash directory
        // reach uploadCrash, which rejects them as non-files.
        for (String dirPath : dirs) {
            File dir = new File(dirPath);
            if (dir.isDirectory()) {
                if (dir.listFiles() != null) {
                    for (File single : dir.listFiles()) {
                        uploadCrash(single.getPath());
                    }
                }
            }
        }
    }

    /**
     * 从指定的某个日志文件路径得到崩溃信息基本对象
     *
     * @param path               日志文件路径
     */
    private CrashInfo genCrashInfo(String path) {
        File file = new File(path);
        CrashInfo info = null;
        if (file.exists() && file.isFile()) {
            info = new CrashInfo(path);
            // The type comes from the file name alone, before the contents are read.
            info.colType = getCrashType(path);
            // 读取日志最后一行记录的使用情况信息
            try {
                // The usage line is decoded as GBK.
                String lastInfo = readLastLine(file, "gbk");
                if (!TextUtils.isEmpty(lastInfo)) {
                    // Invalid JSON throws, is logged by the catch below, and leaves the fields at
                    // their defaults. optInt gives 0 for any missing key, and
                    // CrashUploadRequest.build replaces a zero userId or roleId with the current
                    // GameConstants values.
                    JSONObject jo = new JSONObject(lastInfo);
                    info.useTime = jo.optInt("usetime");
                    info.availableMem = jo.optInt("availablemem");
                    info.useMem = jo.optInt("usemem");
                    info.storage = jo.optInt("storage");
                    info.useStorage = jo.optInt("usestorage");
                    info.userId = jo.optInt("user_id");
                    info.roleId = jo.optInt("role_id");
                }
            } catch (Throwable e) {
                Logger.error("genCrashInfo failed for " + e.getMessage());
            }
        }
        return info;
    }

    /**
     * 搜索crash目录，逐个上传其中的文件
     */
    private void scanCrashDirs(Context context) {
        // 优先级从高到低排列crash文件夹
        List<String> crashDirs = new ArrayList<String>();
        // [1]优先使用外部设置的目录
        String dir = LogConfig.crashDir;
        // An empty or null LogConfig.crashDir is left out, so only the two storage directories are
        // searched.
        if (!TextUtils.isEmpty(dir)) {
            crashDirs.add(dir);
        }
        // [2]SD卡下面创建的目录
        String sdcardDir = StorageUtil.getSdcardDir(context);
        crashDirs.add(sdcardDir);
        // [3]save in application private path
        String internalDir = StorageUtil.getInternalDir(context);
        crashDirs.add(internalDir);

        if (crashDirs.size() <= 0) {
            Logger.info("ZMGameLog, no valid crash dir path is found.");
            return;
        }

        uploadCrashDirs(crashDirs);
    }

    /**
     * Names starting with "Stack-" get the first type code and every other file gets the second;
     * the directory part of the path plays no role.
     */
    private static String getCrashType(String path) {
        File single = new File(path);
        if (single.getName().startsWith("Stack-")) {
            return "C1002";
        } else {
            return "C1003";
        }
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // GameContext is initialised first because uploads report through it, and buildUsageJson
        // and the request builder read GameContext.getContext().
        GameContext.getInstance().init(context);
        // Registering this singleton means each qualifying network state change starts a full scan
        // of the crash directories.
        NetworkInfoUtil nm = new NetworkInfoUtil(context);
        //监听网络，等待网络可用时自动上传停留的Crash日志
        nm.addListener(this);
    }

    /**
     * 生成使用情况日志
     */
    public String buildUsageJson() {
        JSONObject jo = new JSONObject();
        //游戏使用时间（单位:s）
        int useTime = (int) ((System.currentTimeMillis() - GameConstants.startTime) / 1000);
        try {
            jo.put("usetime", useTime);
            jo.put("availablemem", (int) MemoryUtil.getAvailableMemory(GameContext.getContext()));
            jo.put("usemem", MemoryUtil.getUsedMemory());
            // Totals are divided by 1024 and cast to int so they match the int fields genCrashInfo
            // reads back with optInt.
            jo.put("storage", (int) (StorageUtil.getTotalStorage() / 1024));
            jo.put("usestorage", (int) (StorageUtil.getUsedStorage() / 1024));
            jo.put("user_id", GameConstants.uid);
            jo.put("role_id", GameConstants.roleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The trailing newline ends the record. When this text is the last thing in a log,
        // readLastLine returns it whole and genCrashInfo can parse it.
        return jo.toString() + "\n";
    }

    @Override
    public void onNetWorkStateMgrChange(int _oldState, int _newState) {
        // Only new states 0, 1 and 2 start a scan; any other value is just logged. The scan runs
        // synchronously on the thread that delivers this callback, and it uses
        // CrashConfig.appContext rather than the context given to init.
        switch (_newState) {
            case 0:
            case 1:
            case 2:
                scanCrashDirs(CrashConfig.appContext);
                break;
            default:
                break;
        }
        Logger.info("archive onNetWorkStateMgrChange " + "_oldState =" + _oldState + ",_newState=" + _newState + ",Thread.currentThread().getId()=" + Process.myTid());
    }
}
