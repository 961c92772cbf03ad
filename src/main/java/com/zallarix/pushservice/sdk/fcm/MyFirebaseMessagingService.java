/*
 * Sorts each message passed to a() using the string map from b(). When the isCustom entry parses
 * as true, the content entry goes to the app's MessageListener through FirebasePush. Otherwise the
 * title and body entries become a PushMessage that is handed, as a RECEIVE_PUSH_MESSAGE intent
 * addressed to this app's own package, to BroadcastUtil.startResponseService. The object from c()
 * is only logged.
 */
package com.zallarix.pushservice.sdk.fcm;

import android.content.Intent;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.log.Logger;
import com.zallarix.pushservice.sdk.shared.BroadcastUtil;
import com.zallarix.pushservice.sdk.shared.data.CommonContentMessage;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.d;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Keys read from the map from b(). They are public and non-final, so other code can change
     * which entries are used.
     */
    public static String contentKey = "content";
    public static String titleKey = "title";
    public static String bodyKey = "body";
    public static String customKey = "isCustom";

    private final boolean enabled;

    public MyFirebaseMessagingService() {
        enabled = false;
    }

    /**
     * 处理消息通知
     */
    private void handleNotification(NotificationPayload notification) {

        // Only a message with both fields null or empty stops here; a title alone or a body alone
        // is enough to build a notification.
        if (TextUtils.isEmpty(notification.getTitle()) && TextUtils.isEmpty(notification.getBody())) {
            FirebasePush.log("can not send empty title and body");
            return;
        }

        PushMessage msg = toPushMessage(notification);
        broadcastMessage(msg);
    }

    private void broadcastMessage(PushMessage msg) {
        Intent intent = new Intent();
        intent.setAction("com.zallarix.pushservice.sdk.event.RECEIVE_PUSH_MESSAGE");
        intent.setPackage(msg.packageName);
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the intent reach the target package even while it is
        // in the stopped state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("APP_PUSH_MESSAGE", msg);
        BroadcastUtil.startResponseService(getApplicationContext(), intent);

        Logger.debug("Send broadcast " + msg.style + ", " + msg.packageName);
    }

    /**
     * Fills only the title and text of a new CommonContentMessage; its other fields keep their
     * defaults.
     */
    private PushMessage toPushMessage(NotificationPayload notification) {
        PushMessage msg = new PushMessage();
        msg.packageName = getPackageName();
        msg.style = 1;
        msg.commonContentMessage = new CommonContentMessage();
        msg.commonContentMessage.notificationTitle = notification.getTitle();
        msg.commonContentMessage.notificationText = notification.getBody();
        return msg;
    }

    /**
     * 消息到来时
     */
    @Override
    public void a(d remoteMessage) {
        super.a(remoteMessage);

        // Check if message contains a data payload.
        FirebasePush.log("收到推送 From: " + remoteMessage.a());
        Map<String, Object> extraMap = new HashMap<>();
        if (remoteMessage.b().size() > 0) {
            FirebasePush.log("收到推送 Message data payload size: " + remoteMessage.b().size());
            // Boolean.parseBoolean is true only for "true" in any letter case. A missing value or
            // something like "yes" or "1" sends the message down the notification path instead.
            if (Boolean.parseBoolean(remoteMessage.b().get(customKey))) {
                String contentStr = remoteMessage.b().get(contentKey);
                // Custom messages with empty content are dropped without a log line.
                if (!TextUtils.isEmpty(contentStr)){
                    FirebasePush.dispatchMessage(contentStr);
                }

            } else {
                NotificationPayload notification = new NotificationPayload(remoteMessage.b());
                this.handleNotification(notification);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.c() != null) {
            FirebasePush.log("收到通知 Message Notification title: " + remoteMessage.c().a() + " body: " + remoteMessage.c().b());
            extraMap.put("title", remoteMessage.c().a());
            extraMap.put("body", remoteMessage.c().b());

        }

        // Logging only; a message with neither part has already caused no action above.
        if (remoteMessage.b().size() <= 0 && remoteMessage.c() == null)
            FirebasePush.log("onMessageReceived empty msg ?!");
    }


    /**
     * Read-only view over the map from b(). The getters return null for absent keys, and
     * handleNotification treats null as empty through TextUtils.isEmpty.
     */
    class NotificationPayload {

        private final Map<String, String> data;

        public NotificationPayload(Map<String, String> data) {
            this.data = data;
        }

        public String getTitle() {

            return data.get(titleKey);
        }

        public String getBody() {
            return data.get(bodyKey);
        }
    }
}
