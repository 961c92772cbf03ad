/*
 * Holds one image's source, cache and local paths plus its size and download state, and answers
 * the ImageInfo queries from these public fields. type 1 selects filePath as the file to show and
 * is the only type that can report a pending download; other types fall back to the cache path.
 */
package com.zallarix.lib.showlargeimage.showimage;

import com.zallarix.lib.cache.FileCacheManager;
import com.zallarix.lib.util.StringUtils;

import java.io.File;

public class ShowImageItem implements ImageInfo {

    public int type;

    // 大图URL
    public String url;
    // 大图缓存路径
    public String cachePath;
    // 本地原图路径
    public String localPath;

    // 图片本地路径
    public String filePath;

    public int width;
    public int height;
    public long lastModified;
    public int downloadStatus;
    public int downloadProgress;
    public String tag;
    public boolean checked = false;
    public int retryCount;
    public boolean needDownload = false;

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public void setDownloadStatus(int status) {
        downloadStatus = status;
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void setNeedDownload(boolean downloadNeeded) {
        this.needDownload = downloadNeeded;
    }

    @Override
    public String getLocalPath() {
        return localPath;
    }

    @Override
    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    /**
     * For type 1 this returns filePath as is, even if it is empty; otherwise getCachePath decides.
     */
    @Override
    public String getFilePath() {
        return type == 1 ? filePath : getCachePath();
    }

    @Override
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public String getCachePath() {
        // A nonempty filePath wins over cachePath.
        return StringUtils.isNotEmpty(filePath) ? filePath : cachePath;
    }


    @Override
    public long getLastModified() {
        // Reads the file time lazily and caches it; if the file is missing the value stays 0, and
        // the file is checked again on the next call.
        if (lastModified == 0 && localPath != null) {
            File file = new File(localPath);
            if (file != null && file.exists()) {
                lastModified = file.lastModified();
            }
        }
        return lastModified;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getDownloadStatus() {
        return downloadStatus;
    }

    @Override
    public int getDownloadProgress() {
        return downloadProgress;
    }

    /**
     * 该项图片是否需要下载
     */
    @Override
    public boolean isDownloadNeeded() {
        // A download is needed only when the item is flagged, is type 1, and FileCacheManager has
        // no existing file for cachePath.
        if (!needDownload || type != 1) {
            return false;
        }
        File file = FileCacheManager.getInstance().getCacheFile(cachePath);
        return file == null || !file.exists();
    }
}
