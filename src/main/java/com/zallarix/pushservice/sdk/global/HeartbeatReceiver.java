/*
 * Handles the ping-wake broadcast set by AlarmPingSender by asking ClientComms to send a
 * keep-alive ping if one is due. A partial wake lock keeps the CPU running while the ping is
 * pending. Whichever listener callback fires releases the lock, or it is released at once when
 * checkForActivity returns null. wakeCount only feeds a log line, and finishHeartbeat lets outside
 * code release the lock.
 */
package com.zallarix.pushservice.sdk.global;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;
import com.zallarix.pushservice.sdk.log.Logger;

/**
 * 通过外界的Intent，比如alarm mgr，唤醒service发送心跳
 */
public class HeartbeatReceiver extends BroadcastReceiver {

    private ZallarixPushService service;
    private ClientComms clientComms;

    /**
     * Created on the first broadcast and reused for every later heartbeat.
     */
    private PowerManager.WakeLock wakeLock;
    private int wakeCount = 0;

    public HeartbeatReceiver(ZallarixPushService service, ClientComms clientComms) {

        this.service = service;
        this.clientComms = clientComms;
    }

    private void releaseWakeLock() {
        wakeCount -= 1;

        Logger.info("Net wakelock count:" + wakeCount);

        // Skips release when the lock is already free, for example when finishHeartbeat and a
        // callback both run for the same ping.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }

    public void finishHeartbeat() {
        releaseWakeLock();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (wakeLock == null) {
            PowerManager pm = (PowerManager) service.getSystemService(Service.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.zallarix.pushservice.sdk.global.WAKE_LOCK");
            // Without reference counting, one release frees the lock however many acquire calls
            // came before it.
            wakeLock.setReferenceCounted(false);
        }

        // The counter rises here and falls in releaseWakeLock. If two heartbeats overlap and one
        // finishes, it logs 1 while the lock is already released.
        wakeCount += 1;
        wakeLock.acquire();

        Logger.info("Sending HeartBeat.");

        // 发送心跳
        // Paho gives no token and calls no listener when no ping is due yet.
        if (clientComms.checkForActivity(new IMqttActionListener() {

            @Override
            public void onSuccess(IMqttToken asyncActionToken) {

                releaseWakeLock();
                Logger.info("Heartbeat sent and received.");
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable e) {

                releaseWakeLock();
                Logger.info("Heartbeat sent but failed.");
            }

            public void onNotExecuted(IMqttToken asyncActionToken) {

                releaseWakeLock();
                Logger.info("Heartbeat intended to be sent but scheduled send time hasn't come.");
            }
        }) == null) {
            // No callback will come in this case, so without this release the lock would stay held
            // until a later heartbeat released it.
            releaseWakeLock();
        }
    }

}
