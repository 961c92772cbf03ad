/*
 * Stores the device id that a binding carries and passes bindings and incoming messages to an
 * event handler. The handler's class name is read from shared preferences, and a new instance is
 * made for each event, so no handler is held between calls. When no handler can be made, a binding
 * is only logged, and a message is dropped with no notification.
 */
package com.zallarix.pushservice.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.syrario.myz.R;
import com.zallarix.pushservice.sdk.log.Logger;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.CommonContentMessage;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

/**
 * The app's side of push: it keeps the device id that a channel bound the app under, and hands
 * bindings and messages to the event handler whose class PushStarter stored.
 */
public class AppBindingStore {
    private static final String VERSION = "1.0.0";
    private static final String STORAGE = "ZALLARIX_PUSH_STORAGE";
    /**
     * Carried in the notification's tap intent to ResponseService.
     */
    static final String ACTION_CLICK = "com.zallarix.pushservice.sdk.event.CLICK_PUSH_MESSAGE";
    private static final String CHANNEL = "zallarix_push";

    public static String getVersion() {
        return VERSION;
    }

    public static void saveBoundInfo(BoundApplicationInfo info, Context context) {
        // MODE_MULTI_PROCESS lets writes from other processes be seen. commit writes
        // synchronously, so the id is stored before the handler hears of the binding.
        context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
                .edit().putString("KEY_BOUND_DEVICE_ID", info.deviceId).commit();
        onBound(info, context);
    }

    public static void onBound(BoundApplicationInfo info, Context context) {
        Logger.info("AppBindingStore", "bound, deviceId: " + info.deviceId);
        PushEventHandler handler = getEventHandler(context);
        if (handler != null) {
            handler.onBindSuccessEvent(info, context);
        }
    }

    /**
     * A custom message reports its payload as its text; a common one is reported and, unless
     * silent, shown as a notification whose tap goes back through ResponseService.
     */
    public static void onMessage(PushMessage message, Context context) {
        PushEventHandler handler = getEventHandler(context);
        if (handler == null) {
            return;
        }
        // Any style other than 1 is treated as custom. A custom message with no content of its own
        // gets its payload bytes decoded as text in the platform's default charset and carried as
        // the notification text.
        if (message.style != 1) {
            if (message.commonContentMessage == null) {
                message.commonContentMessage = new CommonContentMessage();
                message.commonContentMessage.notificationText = new String(message.payload);
            }
            handler.onReceiveCustomMessageEvent(message, context);
            return;
        }
        handler.onReceiveCommonMessageEvent(message, context);
        // Style 1 messages must carry commonContentMessage, because it is read here without a
        // check. Silent ones reach only the handler.
        if (!message.commonContentMessage.silent) {
            showNotification(message, context);
        }
    }

    static PushEventHandler getEventHandler(Context context) {
        String name = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
                .getString("KEY_EVENT_HANDLER_CLASS_NAME", null);
        try {
            // A null or unknown name, a class without a public no-argument constructor, or a class
            // that is not a PushEventHandler all end in the catch and give null.
            return (PushEventHandler) Class.forName(name).newInstance();
        } catch (Exception e) {
            Logger.error("AppBindingStore", "no event handler (" + name + "): " + e);
            return null;
        }
    }

    private static void showNotification(PushMessage message, Context context) {
        // The current time in milliseconds, cut to an int, serves as both the notification id and
        // the PendingIntent request code. Each notification therefore gets its own tap intent, and
        // FLAG_UPDATE_CURRENT does not rewrite an older notification's message.
        int id = (int) System.currentTimeMillis();
        Intent click = new Intent(context, ResponseService.class);
        click.putExtra("BROADCAST_ACTION", ACTION_CLICK);
        click.putExtra("APP_PUSH_MESSAGE", message);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API level O a channel is needed. Creating a channel that already exists with
            // the same id is allowed, so this runs for every notification.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.mz_push_notification_small_icon)
                .setContentTitle(message.commonContentMessage.notificationTitle)
                .setContentText(message.commonContentMessage.notificationText)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getService(context, id, click, PendingIntent.FLAG_UPDATE_CURRENT));
        manager.notify(id, builder.build());
    }
}
