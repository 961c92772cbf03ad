/*
 * Broadcast entry point that wakes the push components. A start-signal broadcast only records its
 * DY_PACKAGE extra in DeviceInfo.servicePackageName. Any other action is queued as an
 * IntentDispatchTask on a single-thread executor, and each service of this app whose meta-data
 * sets attach_component to true is then started. Service names are read from the package info once
 * and cached in DeviceInfo.names.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.zallarix.pushservice.sdk.log.Logger;
import com.zallarix.pushservice.sdk.shared.DeviceInfo;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 推送服务的入口类，
 * <p>
 * 负责启动推送服务
 */
public class PushServiceInvoker extends BroadcastReceiver {

    /**
     * One worker thread and an unbounded queue, so dispatch tasks from successive broadcasts run
     * one at a time in arrival order.
     */
    private static ExecutorService executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>());

    /**
     * 启动服务的辅助服务，宿主app如果有自己的服务，
     * 需要为自己的服务添加 meta_data 标识 attach_component
     */
    private void startServices(Context context) {
        // Names are loaded once per process; a list left empty by a failed lookup is kept as it
        // is.
        if (DeviceInfo.names == null)
            loadServiceNames(context);
        for (String cls : DeviceInfo.names) {
            try {
                ComponentName cn = new ComponentName(context, cls);
                ServiceInfo si = context.getPackageManager().getServiceInfo(cn, PackageManager.GET_META_DATA);
                // A service without the key, or with it set to false, is skipped;
                // Bundle.getBoolean also gives false when the stored value is not a boolean.
                if (si.metaData != null && si.metaData.containsKey("attach_component")) {
                    boolean requireAttach = si.metaData.getBoolean("attach_component");
                    if (requireAttach) {
                        Intent intent = new Intent();
                        intent.setComponent(cn);
                        context.startService(intent);
                        Logger.info("Start server " + cls);
                    }
                }
            } catch (Exception e) {
                // A failing service is logged, and the loop moves on to the next name.
                Logger.error(e.getMessage());
            }
        }
    }

    /**
     * 获取本应用所有服务的名字
     */
    private void loadServiceNames(Context context) {

        // The list is assigned before the lookup, so an exception still leaves it non-null and
        // startServices will not try to load it again.
        DeviceInfo.names = new ArrayList<>();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            ServiceInfo[] ais = pi.services;
            if (ais != null) {
                for (ComponentInfo c : ais) {
                    DeviceInfo.names.add(c.name);
                }
            }

        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.init(context);

        Logger.info("PushServiceInvoker", "onReceive:" + intent.getAction());

        if ("com.zallarix.pushservice.sdk.action.SERVICE_START_SIGNAL".equals(intent.getAction())) {

            DeviceInfo.servicePackageName = intent.getStringExtra("DY_PACKAGE");
        } else {
            // Handling happens on the executor thread, so onReceive returns before the intent is
            // processed.
            this.executor.execute(new IntentDispatchTask(context, intent));
            startServices(context);
        }

    }
}
