package com.zallarix.pushservice.sdk.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zallarix.pushservice.sdk.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Brings the service online off the main thread: registers the device with the push server
 * (PushRegistry.start, which also syncs the groups) and connects MQTT. A try that fails is made
 * again by the RETRY_NETWORK alarm, after a wait that grows, or sooner when the network or the
 * screen comes on (NetworkReceiver) or an app asks to join groups (JoinGroupReceiver).
 */
public class NetworkRetryManager {
    private static final String RETRY_ACTION = "com.zallarix.pushservice.sdk.action.RETRY_NETWORK";

    private ZallarixPushService service;
    private ExecutorService executor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private NetworkReceiver networkReceiver;
    private JoinGroupReceiver joinGroupReceiver;
    private PendingIntent retryIntent;

    public NetworkRetryManager(ZallarixPushService service) {
        this.service = service;
    }

    public void start() {
        Intent intent = new Intent(RETRY_ACTION);
        intent.setPackage(service.getPackageName());
        retryIntent = PendingIntent.getBroadcast(service, 2749, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        networkReceiver = new NetworkReceiver(service);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(RETRY_ACTION);
        service.registerReceiver(networkReceiver, filter);
        joinGroupReceiver = new JoinGroupReceiver(service);
        service.registerReceiver(joinGroupReceiver, new IntentFilter("com.zallarix.pushservice.sdk.action.JOIN_GROUP"));
        retry();
    }

    public void stop() {
        service.unregisterReceiver(networkReceiver);
        service.unregisterReceiver(joinGroupReceiver);
        ((AlarmManager) service.getSystemService(Context.ALARM_SERVICE)).cancel(retryIntent);
    }

    public void retry() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (service.appBinder.start()) {
                        service.connectionManager.connect();
                        return;
                    }
                } catch (Exception e) {
                    Logger.warn("Push service not online: " + e);
                }
                long wait = PushConfig.retryInterval;
                PushConfig.retryInterval = Math.min(wait * 2, PushConfig.MAX_RETRY_INTERVAL);
                Logger.info("Retrying in " + wait + " ms");
                AlarmManager am = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + wait, retryIntent);
            }
        });
    }
}
