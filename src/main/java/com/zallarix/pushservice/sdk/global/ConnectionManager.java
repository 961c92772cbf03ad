/*
 * Keeps one MQTT client per service, connected and subscribed from the retry manager's thread.
 * connect builds the client on first use, connects it when it is not connected (forgetting the
 * recorded topics), and subscribes only the wanted topics not yet recorded: the device id and each
 * joined group's id. When the connection drops, connectionLost asks the retry manager to run start
 * and connect again. disconnect tears the client down and drops the heartbeat receiver. Each
 * arriving message is unpacked and sent as a response-service start to the package it names.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.Intent;
import android.content.IntentFilter;

import com.zallarix.pushservice.sdk.log.Logger;
import com.zallarix.pushservice.sdk.shared.BroadcastUtil;
import com.zallarix.pushservice.sdk.shared.MessageDeserializer;
import com.zallarix.pushservice.sdk.shared.data.GroupInfo;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.HashSet;
import java.util.Set;

/**
 * The MQTT connection to the push server's broker (PushConfig.MQTT_HOST). It connects as the
 * registered device, with AlarmPingSender sending the keep-alive pings, subscribes the device's
 * topic and the topics of the groups it has joined (their ids), and hands each message, a
 * msgpack-packed PushMessage, to the app it names.
 */
public class ConnectionManager implements MqttCallback {
    private ZallarixPushService service;
    private MqttAsyncClient client;
    private HeartbeatReceiver heartbeatReceiver;
    /**
     * Topics subscribed on the current connection; emptied before each new connection so that all
     * of them are subscribed again.
     */
    private Set<String> topics = new HashSet<>();

    public ConnectionManager(ZallarixPushService service) {
        this.service = service;
    }

    /** Called by NetworkRetryManager once the device is registered. */
    synchronized void connect() throws MqttException {
        if (client == null) {
            // Paho calls AlarmPingSender.init here, which reads service.connectionManager.
            client = new MqttAsyncClient(PushConfig.MQTT_HOST, service.appBinder.deviceId, new MemoryPersistence(), new AlarmPingSender(service));
            client.setCallback(this);
        }
        if (!client.isConnected()) {
            // A new connection with the default options starts with no subscriptions, so the
            // record of them is cleared before connecting.
            topics.clear();
            MqttConnectOptions options = new MqttConnectOptions();
            options.setConnectionTimeout((int) PushConfig.connectTimeout);
            // Blocks until connected; an MqttException goes to the caller,
            // NetworkRetryManager.retry, which then schedules the next try.
            client.connect(options).waitForCompletion();
            Logger.info("MQTT connected to " + PushConfig.MQTT_HOST);
        }
        Set<String> wanted = new HashSet<>();
        wanted.add(service.appBinder.deviceId);
        for (GroupInfo group : service.appBinder.groups.values()) {
            if (group.status == GroupInfo.STATUS_JOINED) {
                wanted.add(group.id);
            }
        }
        // Leaves only the topics not yet subscribed; with topics {deviceId, g1} and groups g1 and
        // g2 joined, only g2 is subscribed.
        wanted.removeAll(topics);
        for (String topic : wanted) {
            // QoS 1. A topic is recorded only after its subscription completes, so one that fails
            // here is tried again on the next connect.
            client.subscribe(topic, 1).waitForCompletion();
            topics.add(topic);
            Logger.info("MQTT subscribed " + topic);
        }
    }

    public void disconnect() {
        if (heartbeatReceiver != null) {
            // The field is cleared right after, so a second disconnect does not unregister the
            // same receiver twice.
            service.unregisterReceiver(heartbeatReceiver);
            heartbeatReceiver = null;
        }
        try {
            if (client != null) {
                if (client.isConnected()) {
                    // The forcible disconnect is bounded by 1000 ms, so shutting down does not
                    // hang on an unreachable broker.
                    client.disconnectForcibly(1000);
                }
                client.close();
            }
        } catch (MqttException e) {
            Logger.warn("MQTT disconnect: " + e);
        }
        // Cleared even when closing failed, so the next connect builds a new client.
        client = null;
    }

    public void registerHeartbeatReceiver(HeartbeatReceiver receiver) {
        // A new receiver replaces the old one, which is unregistered first, so only one is
        // registered at a time.
        if (heartbeatReceiver != null) {
            service.unregisterReceiver(heartbeatReceiver);
        }
        heartbeatReceiver = receiver;
        service.registerReceiver(receiver, new IntentFilter("com.zallarix.pushservice.sdk.action.ACTION_PING_WAKE"));
    }

    @Override
    public void connectionLost(Throwable cause) {
        Logger.warn("MQTT connection lost: " + cause);
        // Reconnecting goes through the retry manager, which runs start and connect on its own
        // thread and backs off on failure.
        service.retryManager.retry();
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // A payload that doesn't unpack, or that names no package, is dropped with a warning.
        PushMessage pushMessage = MessageDeserializer.unpack(message.getPayload(), PushMessage.class);
        if (pushMessage == null || pushMessage.packageName == null) {
            Logger.warn("Unreadable message on " + topic);
            return;
        }
        Intent intent = new Intent("com.zallarix.pushservice.sdk.event.RECEIVE_PUSH_MESSAGE");
        intent.setPackage(pushMessage.packageName);
        // Lets the broadcast-started service reach an app that is in the stopped state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("APP_PUSH_MESSAGE", pushMessage);
        BroadcastUtil.startResponseService(service, intent);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
