/*
 * Specializes DataUploader for crash and log reports as a singleton. It persists each packet in
 * FileLogCache before sending and removes it after a successful send. init must run before
 * uploads: it builds the HTTP client, records the start time and context, and registers for
 * network changes. States 0–2 trigger a resend of every cached packet. uploadFile instead posts a
 * local file as a multipart upload on the shared single-thread executor.
 */
package com.zallarix.e.c.upload;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.zallarix.filelog.FileLogCache;
import com.zallarix.e.c.net.Environment2;
import com.zallarix.e.c.net.GlobalConfig;
import com.zallarix.e.c.net.NetChangeListener;
import com.zallarix.e.c.net.NetworkStateMgr;
import com.zallarix.e.c.net.OkHttpUtil;
import com.zallarix.packet.BasePacket;
import com.zallarix.packet.DataCallback;
import com.zallarix.packet.ParamPacket;
import com.zallarix.util.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Bugly崩溃统计上传器
 *
 */
public class BuglyUploader extends DataUploader implements NetChangeListener {

    private NetworkStateMgr monitor;

    private static BuglyUploader INSTANCE = new BuglyUploader();

    public static BuglyUploader getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return GlobalConfig.context;
    }

    // 网络恢复时重新发送缓存的数据
    @Override
    public void onNetChanged(int oldState, int newState) {

        // States 0, 1 and 2 each trigger a full resend, and any other value is only logged.
        switch (newState) {
            case 0:
            case 1:
            case 2:
                resendCachedData();
                break;
            default:
                break;
        }
        LogUtil.logDebug("archive onNetWorkStateMgrChange _oldState =" + oldState + ",_newState=" + newState + ",Thread.currentThread().getId()=" + Process.myTid());

    }

    @Override
    public void init(final Context context) {
        // The parent init creates the shared OkHttp client, which every later send needs.
        super.init(context);

        MonitorConfig.startTime = System.currentTimeMillis();

        GlobalConfig.context = context;
        monitor = new NetworkStateMgr(context);
        monitor.addListener(this);

        FileLogCache.getInstance().trim();// 日志缓存
    }

    public void uploadFile(ParamPacket packer) {
        // The packet's URL field is read as a local file path, and a missing path or a directory
        // means nothing is sent.
        final File file = new File(packer.getUrl());
        if (file.exists() && file.isFile()) {
            final String data = packer.build();
            final String targetAddressSuffix = packer.getTargetAddressSuffix();
            final String targetAddress = packer.getTargetAddress();

            LogUtil.logNoop("BuglyUploader, data, data: " + data);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // An explicit target address wins; otherwise base plus optional suffix is
                    // used. Unlike the parent's bases, these have no trailing slash, so suffix
                    // "log" gives base + "log" with no separator.
                    String address = TextUtils.isEmpty(targetAddress) ? getBaseUrl() + (targetAddressSuffix == null ? "" : targetAddressSuffix) : targetAddress;
                    final String url = address + data;
                    LogUtil.logNoop("BuglyUploader, getData, url: " + url);
                    // The upload is enqueued asynchronously, so the finish log marks only the
                    // hand-off, not success.
                    OkHttpUtil.uploadLogFile(url, new HashMap<String, String>(), file);
                    LogUtil.logInfo("BuglyUploader, sendGet, finish");
                }
            });
        } else {
            LogUtil.logDebug("DataUploader, uploadFile no exit");
        }
    }


    public void upload(final BasePacket packet) {
        LogUtil.logDebug("BuglyUploader, upload");
        // Writing to the cache before sending keeps the packet stored if the send fails, since
        // only onSuccess removes it.
        FileLogCache.getInstance().write(packet.getId(), packet);

        // This assignment replaces any callback the packet already carried.
        packet.mIDataCallback = new DataCallback() {
            @Override
            public void onSuccess() {
                FileLogCache cache = FileLogCache.getInstance();
                cache.read(packet.getId());
                cache.remove(packet.getId());
            }

            @Override
            public void onFailure() {

            }
        };

        send(packet);
    }

    @Override
    protected String getBaseUrl() {
        String url = "https://report.example";
        if(Environment2.isTestEnvironment()){
            url =  "http://10.17.64.213:39989";
        } else if(Environment2.isPreEnvironment()){
            url =  "http://203.0.113.38:39989";
        }
        return url;
    }

    public void resendCachedData() {
        List<Object> allData = FileLogCache.getInstance().readAll();
        if (allData != null) {
            // Cached objects are cast to BasePacket unchecked. Each goes back through upload,
            // which rewrites it to the cache and overwrites the callback set just above.
            for (final BasePacket packet : (List<BasePacket>) (List<?>) allData) {
                packet.mIDataCallback = new DataCallback() {
                    @Override
                    public void onSuccess() {
                        FileLogCache.getInstance().remove(packet.getId());
                    }

                    @Override
                    public void onFailure() {

                    }
                };
                getInstance().upload(packet);
            }
        }
    }
}
