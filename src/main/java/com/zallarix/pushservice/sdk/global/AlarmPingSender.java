/*
 * Paho keep-alive scheduler that uses AlarmManager wake-up alarms instead of an in-process timer.
 * init must run first: it stores the ClientComms and registers a HeartbeatReceiver with the
 * service's connection manager. start then builds the ping-wake broadcast PendingIntent and sets
 * the first alarm one keep-alive interval ahead. Each schedule call sets a single RTC_WAKEUP
 * alarm, and stop cancels it.
 */
package com.zallarix.pushservice.sdk.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;

import org.eclipse.paho.client.mqttv3.MqttPingSender;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;
import com.zallarix.pushservice.sdk.log.Logger;

/**
 * <code>MqttPingSender</code> that schedules pings with the Android <code>AlarmManager</code>.
 */
public class AlarmPingSender implements MqttPingSender {

    private ClientComms clientComms;
    private ZallarixPushService service;
    private HeartbeatReceiver heartbeatReceiver;
    private PendingIntent pingIntent;

    public AlarmPingSender(ZallarixPushService service) {

        this.service = service;
    }

    @Override
    public void init(ClientComms comms) {

        this.clientComms = comms;
        this.heartbeatReceiver = new HeartbeatReceiver(service, clientComms);
        service.connectionManager.registerHeartbeatReceiver(heartbeatReceiver);
    }

    @Override
    public void start() {

        Intent heartbeatIntent = new Intent();
        heartbeatIntent.setAction("com.zallarix.pushservice.sdk.action.ACTION_PING_WAKE");
        heartbeatIntent.setPackage(service.getPackageName());


        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each schedule
        // call replaces the pending alarm rather than adding a second one.
        pingIntent = PendingIntent.getBroadcast(service, 2748, heartbeatIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        schedule(clientComms.getKeepAlive());
    }

    @Override
    public void stop() {

        //Cancel Alarm.
        try {
            AlarmManager alarmManager = (AlarmManager) service.getSystemService(Service.ALARM_SERVICE);
            alarmManager.cancel(pingIntent);
        } catch (Exception e) {
            // Failures while cancelling are only logged, so stop never throws to Paho.
            Logger.error("AlarmPingSender stop exception :" + e.getMessage());
        }

    }

    @Override
    public void schedule(long delayInMilliseconds) {

        // The target is wall-clock time. For example, a keep-alive of 60000 ms requested at time T
        // fires at T + 60000.
        long nextAlarmInMilliseconds = System.currentTimeMillis() + delayInMilliseconds;

        AlarmManager alarmManager = (AlarmManager) service.getSystemService(Service.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmInMilliseconds, pingIntent);
    }

}
