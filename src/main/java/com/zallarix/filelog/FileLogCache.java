/*
 * Stores Java-serialized objects as one file per key in the upload cache directory from
 * StorageUtil, named key_version_timestamp.uplog. findFile finds a key's file by the text before
 * the first underscore, and read, write and remove all go through it. readAll deserializes every
 * .uplog file. trim deletes files older than three days, but only once the directory holds more
 * than 200 files. One eagerly created instance is shared through getInstance.
 */
package com.zallarix.filelog;

import android.text.TextUtils;

import com.zallarix.util.LogUtil;
import com.zallarix.util.StorageUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 文件日志缓存
 */
public class FileLogCache {
    private static FileLogCache instance = new FileLogCache();

    /**
     * trim does nothing until the directory has more files than this.
     */
    private final int maxFileCount = 200;
    /**
     * The timestamp itself contains an underscore, so a file name splits on "_" into key, version,
     * date and time.uplog.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSS", Locale.US);
    private final String tag = "FileLogCache";

    private FileLogCache() {
    }

    public static FileLogCache getInstance() {
        return instance;
    }

    /**
     * Returns the deserialized object, or null on an I/O or class-resolution error; fis is closed
     * again in finally for the error paths.
     */
    private Object readFile(File originalFile) {
        LogUtil.logDebug(" read from " + originalFile.getPath());

        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try {
            fis = new FileInputStream(originalFile);
            ois = new ObjectInputStream(fis);
            Object cachedData = ois.readObject();
            ois.close();
            fis.close();
            return cachedData;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try { if (fis != null) fis.close(); } catch (IOException e) { }
        }
        return null;
    }

    /**
     * Does nothing except log a warning when the names are equal or the target already exists; a
     * missing source file is skipped silently.
     */
    private void renameFile(String directory, String oldName, String newName) {
        if (!oldName.equals(newName)) {
            File oldFile = new File(directory + "/" + oldName);
            File newFile = new File(directory + "/" + newName);

            if (oldFile.exists()) {
                if (newFile.exists()) {
                    LogUtil.logWarn(newName + "已经存在！");
                } else {
                    oldFile.renameTo(newFile);
                }
            }
        } else {
            LogUtil.logWarn("新文件名和旧文件名相同...");
        }
    }

    /**
     * 保留最近三天文件
     */
    private void deleteExpiredFiles(File[] files) {
        LogUtil.logDebugWithTag(tag, "deletePostFile");

        List<File> fileList = new LinkedList<>(Arrays.asList(files));
        Iterator<File> iterator = fileList.iterator();
        while (iterator.hasNext()) {
            File file = iterator.next();
            long cacheLastUsedMills = System.currentTimeMillis() - file.lastModified();
            if (cacheLastUsedMills > 86400 * 3 * 1000) {
                LogUtil.logDebugWithTag(tag, "deletePostFile delete = " + file.getPath());
                file.delete();
                iterator.remove();
            }
        }

        fileList.toArray(new File[0]);
    }

    /**
     * Returns the first file in listing order whose prefix before the first underscore equals key.
     * An empty key, or a key that itself contains an underscore, never matches.
     */
    private String findFile(String key) {
        String result = null;
        if (!TextUtils.isEmpty(key)) {
            File cacheDir = StorageUtil.ensureUploadCacheDir();
            if (cacheDir.exists()) {
                File[] files = cacheDir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.isFile()) {
                            String eachKey = f.getName().split("_")[0];
                            if (key.equals(eachKey)) {
                                result = f.getPath();
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Example: k_1_<time>.uplog becomes k_2_<now>.uplog. Index 1 is always the version because the
     * key cannot contain an underscore.
     */
    private void renameToNext(String originFilePath) {
        File originFile = new File(originFilePath);
        String fileName = originFile.getName();
        String[] nameSegs = fileName.split("_");
        String nowVersion = nameSegs[1];
        Integer nextVersion = Integer.parseInt(nowVersion) + 1;
        String newName = nameSegs[0] + "_" + nextVersion + "_" + dateFormat.format(new Date()) + ".uplog";
        // The directory is the path with the file name cut off, so it keeps its trailing
        // separator.
        renameFile(originFile.getPath().substring(0, originFile.getPath().length() - fileName.length()), fileName, newName);
    }

    //--------------------------------------------------------------------------------
    // 基本的读写接口
    //--------------------------------------------------------------------------------

    /**
     * 读取文件中缓存的对象
     * @param key 组件标识
     */
    public Object read(String key) {
        String filePath = findFile(key);
        if (!TextUtils.isEmpty(filePath)) {
            File originalFile = new File(filePath);
            LogUtil.logDebugWithTag(tag, "file read form = " + filePath);
            if (originalFile.exists()) {

                FileInputStream fis = null;
                ObjectInputStream ois = null;
                Object cachedData = null;

                try {
                    fis = new FileInputStream(originalFile);
                    ois = new ObjectInputStream(fis);
                    cachedData = ois.readObject();
                    ois.close();
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    try { if (fis != null) fis.close(); } catch (IOException e) { }
                }

                if (cachedData != null) {
                    return cachedData;
                }
            }
        }
        return null;
    }


    /**
     * 因缓存未找到而存入新缓存
     */
    public void write(String key, Object cache) {
        String originFilePath = findFile(key);
        if (!TextUtils.isEmpty(originFilePath)) {
            renameToNext(originFilePath);
        } else {
            File cacheDirectory = StorageUtil.ensureUploadCacheDir();
            long currTime = System.currentTimeMillis();
            // A key's first file always starts at version 1.
            String cacheNewPath = cacheDirectory.getAbsolutePath() + "/" + key + "_" + 1 + "_" + dateFormat.format(new Date()) + ".uplog";

            LogUtil.logDebugWithTag(tag, "file write to = " + cacheNewPath);
            File currFile = new File(cacheNewPath);
            // mkdir creates only the last directory level.
            if (!currFile.getParentFile().exists()) {
                currFile.getParentFile().mkdir();
            }

            if (currFile.exists()) {
                currFile.delete();
            }

            FileOutputStream fos = null;
            ObjectOutputStream oos = null;

            try {
                currFile.createNewFile();
                fos = new FileOutputStream(currFile);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(cache);
                oos.close();
                fos.close();
            } catch (IOException e) {
                // Removes the partly written file so findFile will not later match a corrupt
                // entry.
                e.printStackTrace();
                try { if (fos != null) fos.close(); } catch (IOException e2) { }
                currFile.delete();
            }
        }
    }


    /**
     * 读取所有缓存的对象
     */
    public List<Object> readAll() {
        List<Object> result = null;
        File logDir = StorageUtil.ensureUploadCacheDir();
        if (logDir.exists()) {
            File[] files = logDir.listFiles();
            if (files != null) {
                result = new LinkedList<>();
                for (File f : files) {
                    if (f.isFile() && f.getPath().endsWith(".uplog")) {
                        Object value = readFile(f);
                        if (value != null) {
                            result.add(value);
                        }
                    }
                }
            }
        }
        return result;
    }


    /**
     * 删除上次读取的缓存文件对象
     */
    public void remove(String key) {

        String path = findFile(key);

        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                LogUtil.logDebug("delete file :" + path);
                file.delete();
            }
        }

    }


    /**
     * 整理文件，删除过期文件
     */
    public void trim() {
        File logDir = StorageUtil.ensureUploadCacheDir();
        if (logDir.exists()) {
            File[] files = logDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile();
                }
            });

            if (files != null && files.length > maxFileCount) {
                deleteExpiredFiles(files);
            }
        }
    }
}
