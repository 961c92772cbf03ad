/*
 * Sends BasePacket data to a report server on a single worker thread, and init must run first so
 * OkHttpUtil has a client. send rejects null packets and passes the rest to dispatch, which
 * captures the packet's built data, target and method. It then queues a task that resolves the URL
 * and issues a blocking GET or JSON POST through OkHttpUtil. The outcome goes to the packet's
 * callback when one is set.
 */
package com.zallarix.e.c.upload;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.e.c.net.Environment2;
import com.zallarix.e.c.net.OkHttpUtil;
import com.zallarix.packet.BasePacket;
import com.zallarix.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Bigdata日志上传器
 *
 */
public class DataUploader {

    /**
     * One core and maximum thread with an unbounded deque, so tasks run one at a time in
     * submission order and are not rejected while the pool runs.
     */
    protected static ExecutorService executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingDeque<Runnable>());

    //上传数据队列
    private synchronized void dispatch(final BasePacket packet) {
        // Data, target and method are read now on the caller's thread, while the callback is read
        // later on the worker.
        final String data = packet.build();
        final String targetAddressSuffix = packet.getTargetAddressSuffix();
        final String targetAddress = packet.getTargetAddress();//外部可修改上传地址(如果有值需要加上http://）
        final int method = packet.getMethod();

        LogUtil.logNoop("DataUploader, data, data: " + data);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                //定义url， 如果targetAddress有值需要使用targetAddress作为url，这种情况一般是外部修改上传地址
                String url = TextUtils.isEmpty(targetAddress) ? getBaseUrl() + (targetAddressSuffix == null ? "" : targetAddressSuffix) : targetAddress;
                switch (method) {
                    case BasePacket.GET:
                        // For GET the data is appended verbatim: suffix "log" and data "?a=1" give
                        // base + "log?a=1".
                        final String get_url = url + data;
                        LogUtil.logDebug("DataUploader, getData, url: " + get_url);
                        result = OkHttpUtil.sendGet(get_url);
                        LogUtil.logInfo("DataUploader, sendGet, result: " + result);
                        break;

                    case BasePacket.POST:
                        LogUtil.logNoop("DataUploader, post, url: " + url);
                        result = OkHttpUtil.postJson(url, data);
                        LogUtil.logInfo("DataUploader, sendPost, result: " + result);
                        break;

                    // An unsupported method leaves result false, so the callback sees a failure.
                    default:
                        LogUtil.logWarn("bigData: packer not supported to send.");
                        break;
                }
                // Callbacks run on the worker thread, after the blocking request has finished.
                if (packet.mIDataCallback != null) {
                    if (result) {
                        packet.mIDataCallback.onSuccess();
                    } else {
                        packet.mIDataCallback.onFailure();
                    }
                }
            }
        });
    }


    protected String getBaseUrl() {
        // These bases end in a slash, so a suffix should not start with one.
        String url = "https://report.example/";
        if (Environment2.isTestEnvironment()) {
            url = "http://10.17.64.213:39989/";
        } else if (Environment2.isPreEnvironment()) {
            url = "http://203.0.113.38:39989/";
        }
        return url;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        OkHttpUtil.initClient(context);
    }

    /**
     * 发送包
     */
    void send(BasePacket packet) {
        // A null packet is logged and dropped, so no task is queued and no callback fires.
        if (packet == null) {
            LogUtil.logWarn("DataUploader: cannot send empty packer.");
            return;
        }
        dispatch(packet);
    }

}
