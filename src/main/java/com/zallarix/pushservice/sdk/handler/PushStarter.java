/*
 * Entry point that starts push. It writes the event handler class name and the mix and debug flags
 * to the shared multi-process preferences, copies the debug flag into the global config, then
 * starts the handler chain. When the debug flag differs from the stored value, it sends the push
 * service a config intent so the service picks up the new mode.
 */
package com.zallarix.pushservice.sdk.handler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zallarix.pushservice.sdk.PushEventHandler;
import com.zallarix.pushservice.sdk.shared.BroadcastUtil;
import com.zallarix.pushservice.sdk.log.Logger;

public class PushStarter {
    private static void applyConfig(Context context, Class<? extends PushEventHandler> eventHandler, PushConfig config) {
        SharedPreferences prefs = context
                .getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        {
            // 将 eventHandler 写入配置
            editor.putString("KEY_EVENT_HANDLER_CLASS_NAME", eventHandler.getName());
            editor.putBoolean("KEY_EVENT_HANDLER_MIX", config.getMixMode());
            // 强制同步数据
            editor.putBoolean("force_sync", true);
            // 取消 MQTT 的日志输出
            editor.putBoolean("KEY_EVENT_MQTT_LOG", false);
        }

        // 设置 OUT-TEST
        boolean lastDebugValue = prefs.getBoolean("KEY_FLAG_OUT_TEST", false);
        editor.putBoolean("KEY_FLAG_OUT_TEST", config.getDebugMode());
        // commit() writes synchronously, so the values are saved before the service intent is sent
        // and the chain starts.
        editor.commit();

        // 设置debug模式
        com.zallarix.pushservice.sdk.global.PushConfig.debugMode = config.getDebugMode();
        // Logger.debugEnabled is only switched on here, never off, so a false debug mode leaves
        // any earlier setting unchanged.
        if (com.zallarix.pushservice.sdk.global.PushConfig.debugMode) {
            Logger.debugEnabled = true;
        }

        // Example: a stored false with debug mode true sends the intent; a later start that again
        // passes true sends nothing.
        if (lastDebugValue != config.getDebugMode()) {
            Intent it = new Intent("com.zallarix.pushservice.sdk.action.SERVICE_CONFIG");
            it.setPackage(context.getPackageName());
            it.putExtra("SERVICE_CONFIG_DEBUG_MODE", config.getDebugMode());

            BroadcastUtil.startPushService(context, it);
        }
    }

    public static void start(Class<? extends PushEventHandler> eventHandler, PushConfig config) {
        Logger.init(config.getContext());
        applyConfig(config.getContext(), eventHandler, config);
        config.getChain().startChain(config);
    }

}
