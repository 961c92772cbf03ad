/*
 * Uploads crash files left on the device whenever the network state changes. init prepares
 * BuglyUploader and registers this singleton with a NetworkStateMgr, so init must run before any
 * scan. For network states 0, 1 and 2, onNetChanged collects up to three crash folders and walks
 * their files. For each file it builds a CrashInfo from the file name and the file's last line,
 * and sends a CrashUploadRequest. buildStatsJson writes the JSON line with the same keys that
 * buildCrashInfo parses back.
 */
package com.zallarix.crash2;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.catcher.CrashCatcher;
import com.zallarix.crash.CrashLog;
import com.zallarix.e.c.net.GlobalConfig;
import com.zallarix.e.c.net.NetChangeListener;
import com.zallarix.e.c.net.NetworkStateMgr;
import com.zallarix.e.c.upload.MonitorConfig;
import com.zallarix.e.c.upload.BuglyUploader;
import com.zallarix.util.MemoryUtil;
import com.zallarix.util.StorageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReporter implements NetChangeListener {
    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static CrashReporter INSTANCE = new CrashReporter();

    private CrashReporter() {

    }

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    /**
     * BuglyUploader needs its context before any upload, and registering the listener here is what
     * lets network changes start scans.
     */
    public void init(Context context) {
        BuglyUploader.getInstance().init(context);
        NetworkStateMgr stateMgr = new NetworkStateMgr(context);
        stateMgr.addListener(this);
    }

    /**
     * Only logs and returns when logging is disabled globally or the path is not a regular file;
     * otherwise each file becomes one request to BuglyUploader.
     */
    private void uploadCrashFile(String filePath) {
        if (!GlobalConfig.logEnabled) {
            CrashLog.debug("uploadCrash is not auto upload");
            return;
        }
        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            CrashLog.debug("uploadCrash file is not exist");
            return;
        }

        CrashInfo crashInfo = buildCrashInfo(filePath);

        if (crashInfo == null) {
            CrashLog.debug("uploadCrash CrashInfo gen failed");
            return;
        }
        CrashUploadRequest request = CrashUploadRequest.create(crashInfo);
        BuglyUploader.getInstance().uploadFile(request);
    }

    /**
     * Returns null for a missing, directory or unreadable file and an empty string for an empty
     * file. Otherwise it returns the bytes after the last newline that comes before the final
     * byte, decoded with charset or the platform default.
     */
    public static String readLastLine(File file, String charset) throws IOException {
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
                // Starts at the final byte but decrements before reading, so a trailing newline is
                // never taken as the separator. E.g. the 5 bytes a, newline, b, c, newline read
                // indexes 3, 2 and 1, stop at index 1 and return b, c, newline.
                long pos = len - 1;
                while (pos > 0) {
                    pos--;
                    raf.seek(pos);
                    // readByte leaves the file pointer just after the newline, which is where the
                    // copy below starts.
                    if (raf.readByte() == '\n') {
                        break;
                    }
                }
                // With no newline found past index 0 the whole file is returned; a 1-byte file
                // skips the loop and lands here too.
                if (pos == 0) {
                    raf.seek(0);
                }
                byte[] bytes = new byte[(int) (len - raf.getFilePointer())];
                raf.read(bytes);
                if (charset == null) {
                    return new String(bytes);
                } else {
                    return new String(bytes, charset);
                }
            }
        } catch (FileNotFoundException e) {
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

    private void uploadDirs(List<String> dirs) {
        // Dedup relies on File equality of normalized paths, so a trailing slash on one entry
        // still matches the same folder without it.
        Set<File> scanned = new HashSet<>();
        for (String path : dirs) {
            File dir = new File(path);
            // A folder named twice (crashDir is also the external or internal one) is scanned
            // once. Subdirectory entries are passed on but dropped by the isFile check in
            // uploadCrashFile.
            if (scanned.add(dir) && dir.isDirectory() && dir.listFiles() != null) {
                File files[] = dir.listFiles();
                for (File file : files) {
                    uploadCrashFile(file.getPath());
                }
            }
        }
    }

    /**
     * Returns null only when the file is gone. Otherwise the metrics stay 0 when the last line is
     * empty, is not JSON or lacks keys, because optInt defaults to 0 and any Throwable is caught
     * and logged.
     */
    private CrashInfo buildCrashInfo(String filePath) {
        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) return null;

        CrashInfo crashInfo = new CrashInfo(filePath);
        crashInfo.colType = crashTypeOf(filePath);

        try {
            // The last line is decoded as GBK and is expected to be the object that buildStatsJson
            // produces.
            String lastLine = readLastLine(file, "gbk");
            if (!TextUtils.isEmpty(lastLine)) {
                // {"usetime":181,"availablemem":169,"usemem":69,"storage":2530,"usestorage":17139,"user_id":0,"role_id":0}
                JSONObject json = new JSONObject(lastLine);
                crashInfo.useTime = json.optInt("usetime");
                crashInfo.availableMem = json.optInt("availablemem");
                crashInfo.useMem = json.optInt("usemem");
                crashInfo.storage = json.optInt("storage");
                crashInfo.useStorage = json.optInt("usestorage");
                crashInfo.userId = json.optInt("user_id");
                crashInfo.roleId = json.optInt("role_id");
            }
        } catch (Throwable e) {
            CrashLog.warn("genCrashInfo failed for " + e.getMessage());
        }
        return crashInfo;
    }

    private void uploadPendingCrashes(Context context) {
        List<String> dirs = new ArrayList<>();

        // The catcher's folder is added only when non-empty, while the external and internal crash
        // folders are always added.
        String dir = CrashCatcher.crashDir;
        if (!TextUtils.isEmpty(dir)) dirs.add(dir);

        dirs.add(StorageUtil.getExternalCrashDir(context));
        dirs.add(StorageUtil.getInternalCrashDir(context));

        if (dirs.size() <= 0) {
            CrashLog.debug("ZMGameLog, no valid crash dir path is found.");
            return;
        }

        uploadDirs(dirs);
    }

    /**
     * Names starting with Stack- map to C1002 and all others to C1003, e.g. Stack-1.log gives
     * C1002 and dump.log gives C1003.
     */
    private static String crashTypeOf(String filePath) {
        String name = new File(filePath).getName();
        return name.startsWith("Stack-") ? "C1002" : "C1003";
    }

    @Override
    public void onNetChanged(int _oldState, int _newState) {
        // States 0, 1 and 2 start a scan of every crash folder, run synchronously inside this
        // callback; any other state only logs.
        switch (_newState) {
            case 0:
            case 1:
            case 2:
                uploadPendingCrashes(GlobalConfig.context);
                break;
            default:
                break;
        }
        CrashLog.debug("archive onNetWorkStateMgrChange _oldState =" + _oldState + ",_newState=" + _newState + ",Thread.currentThread().getId()=" + android.os.Process.myTid());
    }

    /**
     * usetime is whole seconds since MonitorConfig.startTime, e.g. 181,500 ms gives 181.
     */
    public String buildStatsJson() {
        JSONObject ret = new JSONObject();
        int useTime = (int) ((System.currentTimeMillis() - MonitorConfig.startTime) / 1000);
        try {
            ret.put("usetime", useTime);
            ret.put("availablemem", (int) MemoryUtil.getAvailableMemMb(BuglyUploader.getContext()));
            ret.put("usemem", MemoryUtil.getProcessPssMb());
            // getAvailableStorage returns KB, so dividing by 1024 gives MB, e.g. 2,590,720 KB
            // gives 2530; the int cast truncates.
            ret.put("storage", (int) (StorageUtil.getAvailableStorage() / 1024));
            ret.put("usestorage", (int) (StorageUtil.getUsedStorage() / 1024));
            ret.put("user_id", MonitorConfig.uid);

            ret.put("role_id", MonitorConfig.roleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The trailing newline ends the record, and since readLastLine ignores the final byte when
        // searching, this line is still read back as the last one.
        return ret.toString() + '\n';
    }
}
