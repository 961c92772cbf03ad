/*
 * Receiver that prompts the service's NetworkRetryManager to retry failed connections.
 * Connectivity changes and screen-on also call PushConfig.notifyNetworkEvent first. The
 * RETRY_NETWORK alarm action only logs before retrying.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zallarix.pushservice.sdk.log.Logger;

/**
 * 监听网络变化的类，用以通知重连
 */
public class NetworkReceiver extends BroadcastReceiver {

    private ZallarixPushService service;

    public NetworkReceiver(ZallarixPushService service) {

        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 告知重试管理器，可以重试已失败的重连
        switch (intent.getAction()) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
                PushConfig.notifyNetworkEvent();
                Logger.info("Network retry by internet connectivity change.");
                break;
            case Intent.ACTION_SCREEN_ON:
                PushConfig.notifyNetworkEvent();
                Logger.info("Network retry by screen on.");
                break;
            case "com.zallarix.pushservice.sdk.action.RETRY_NETWORK":
                Logger.info("Network retry by AlarmManager.");
                break;
            default:
                break;
        }

        // Runs after every branch, including default, so every intent delivered here triggers a
        // retry.
        service.retryManager.retry();
    }
}
