/*
 * Measures storage in KB through StatFs and builds crash and upload-cache folder paths. Sizes come
 * from external storage when it is mounted and from the system root directory otherwise.
 * getUsedStorage derives used space as total minus available. The folder helpers follow a
 * three-way choice: a package folder on writable external storage, the app's external files dir,
 * or internal storage.
 */
package com.zallarix.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.zallarix.e.c.net.GlobalConfig;

import java.io.File;

/**
 * Storage operate util
 */
public class StorageUtil {
    public static long getUsedStorage() {
        // Both calls pick the volume by the same mount check, e.g. a total of 10,000 KB with 2,000
        // KB free gives 8,000 KB.
        return getTotalStorage() - getAvailableStorage();
    }

    public static long getAvailableStorage() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            return getAvailableExternalStorage();
        } else {
            return getAvailableRootStorage();
        }
    }

    public static long getTotalStorage() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            return getTotalExternalStorage();
        } else {
            return getTotalRootStorage();
        }
    }

    private static long getAvailableRootStorage() {
        File pathFile = Environment.getRootDirectory();
        StatFs statFs = new StatFs(pathFile.getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        // Blocks times block size gives bytes and dividing by 1024 gives KB, e.g. 1,000 blocks of
        // 4,096 bytes give 4,000.
        return availableBlocks * blockSize / 1024;
    }

    private static long getTotalRootStorage() {
        File pathFile = Environment.getRootDirectory();
        StatFs statFs = new StatFs(pathFile.getPath());

        long blockSize = statFs.getBlockSize();
        long blockCount = statFs.getBlockCount();
        return blockCount * blockSize / 1024;
    }

    private static long getAvailableExternalStorage() {
        long size = 0;
        // The mount state is checked again here, so this returns 0 if external storage is not
        // mounted at call time.
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (sdCardExist) {
            File pathFile = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(pathFile.getPath());

            long blockSize = statFs.getBlockSize();
            long availableBlocks = statFs.getAvailableBlocks();
            size = availableBlocks * blockSize / 1024;
        }
        return size;
    }

    private static long getTotalExternalStorage() {
        long size = 0;
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (sdCardExist) {
            File pathFile = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(pathFile.getPath());

            long blockSize = statFs.getBlockSize();
            long blockCount = statFs.getBlockCount();
            // Same bytes-to-KB step as above, using the total block count instead of the available
            // count.
            size = blockCount * blockSize / 1024;
        }
        return size;
    }

    /**
     * Prefers a package folder on writable external storage, then the app's external files dir,
     * then internal storage. Each path ends with "/".
     */
    public static String getCrashDir(Context context) {
        String crashPath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (Environment.getExternalStorageDirectory().canWrite()) {
                crashPath = Environment.getExternalStorageDirectory() + "/zallarix/crash/" + context.getPackageName() + "/";
            } else {
                // The external files dir for crash files, with a slash added to match the other
                // branches.
                crashPath = context.getExternalFilesDir("crash").getPath() + "/";
            }
        } else {
            crashPath = context.getFilesDir() + "/crash/";
        }
        return crashPath;
    }

    public static String getExternalCrashDir(Context context) {
        // Unlike getCrashDir this path has no trailing slash; File normalizes both, so
        // CrashReporter's folder dedup still treats them as equal.
        return context.getExternalFilesDir("crash").getPath();
    }

    public static String getInternalCrashDir(Context context) {
        return context.getFilesDir() + "/crash/";
    }

    /**
     * Creates the folder and any parents only when it does not exist yet, then returns it.
     */
    public static File ensureUploadCacheDir() {
        File f = new File(getUploadCachePath());
        if (!f.exists()) f.mkdirs();
        return f;
    }

    /**
     * Mirrors getCrashDir under uploadcache but reads GlobalConfig.context, so that context must
     * be set before the first call.
     */
    private static String getUploadCachePath() {
        String path;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (Environment.getExternalStorageDirectory().canWrite()) {
                path = Environment.getExternalStorageDirectory() + "/zallarix/uploadcache/" + GlobalConfig.context.getPackageName() + "/";
            } else {
                // This branch returns the path without a trailing slash, unlike the other two.
                path = GlobalConfig.context.getExternalFilesDir("uploadcache").getPath();
            }
        } else {
            path = GlobalConfig.context.getFilesDir() + "/uploadcache/";
        }
        return path;
    }
}
