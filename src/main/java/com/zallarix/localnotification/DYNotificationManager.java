/*
 * Static entry points for the game side that turn notification requests into Intents for
 * DYNotificationService, each tagged with a startType code from DYNotificationDefine. Init must
 * run first: it stores UnityPlayer.currentActivity in sActivity, which the service and preferences
 * calls use as their Context. On Android 8.0 (API 26) and later, Init clears
 * sCanStartDYNotificationService, so every service-starting method then returns without doing
 * anything. Adding and removing notifications hop to the UI thread with runOnUiThread, while the
 * lifecycle hooks and the initial start call startService on the caller's thread.
 */
package com.zallarix.localnotification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class DYNotificationManager {

    /**
     * Starts true; Init is the only place that clears it, and nothing sets it back.
     */
    private static boolean sCanStartDYNotificationService = true;
    private static Activity sActivity = null;

    public static void Init() {

        // 安卓8及以上不启动该服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sCanStartDYNotificationService = false;
        }


        // Captured before SetMainUnityActivityName(null), which reads the package name from this
        // activity.
        sActivity = UnityPlayer.currentActivity;
        // Resets the activity name to the default on each Init, replacing any custom name set
        // earlier.
        SetMainUnityActivityName(null);
        if (sCanStartDYNotificationService) {
            initDYNotificationService();
        }
    }

    private static boolean IsNullOrEmpty(final String value) {
        return value == null ? true : value.isEmpty() ? true : false;
    }

    public static void SetMainUnityActivityName(final String activityName) {

        // Null or empty falls back to "<package>.UnityPlayerActivity", as Init sets it. This needs
        // Init to have set sActivity.
        if (IsNullOrEmpty(activityName)) {
            DYNotificationDefine.UNITY_ACTIVITY_NAME = sActivity.getApplicationInfo().packageName
                    + "." + DYNotificationDefine.MAIN_ACTIVITY_NAME;
        } else {
            DYNotificationDefine.UNITY_ACTIVITY_NAME = activityName;
        }
    }

    public static void addLocalNotification(final int nSec,
                                            final int nRepeatIntervalType, final String title,
                                            final String strPushContent, final boolean bUseSound,
                                            final String soundPath, final int tag) {

        if (false == sCanStartDYNotificationService) {
            return;
        }
        // 放在UI线程
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built inside run, so _mainActivityName takes the activity name current when the
                // UI thread runs this, not when the method was called.
                DYNotificationMessage message = new DYNotificationMessage();
                message._tag = tag;
                message._title = title;
                message._message = strPushContent;
                // Absolute fire time in seconds: the clock in ms divided by 1000, plus the delay,
                // so a clock of 5,000 ms and nSec 60 give 65.
                message._notifTime = System.currentTimeMillis() / 1000 + nSec;
                message._repeatType = nRepeatIntervalType;
                message._bUseSound = bUseSound;
                message._soundPath = soundPath;
                Intent intent = new Intent();
                intent.setClass(sActivity, DYNotificationService.class);
                // The message goes in as a Serializable extra keyed by MAIN_ACTIVITY_NAME,
                // alongside the SERVICE_ADD_MSG_FROM_GAME command.
                intent.putExtra(DYNotificationDefine.MAIN_ACTIVITY_NAME,
                        message);
                intent.putExtra(DYNotificationDefine.SERVICE_START_TYPE,
                        DYNotificationDefine.SERVICE_ADD_MSG_FROM_GAME);
                sActivity.startService(intent);
            }
        });
    }

    public static void addLocalNotification(final int nSec,
                                            final String title, final String strPushContent,
                                            final int tag, final boolean bUseSound) {
        // Uses no repeat (type 0) and an empty sound path.
        addLocalNotification(nSec, 0, title, strPushContent, bUseSound, "", tag);
    }

    /**
     * Sends SERVICE_START_FROM_GAME; Init calls this only while the flag is set, and the flag is
     * checked again here.
     */
    private static void initDYNotificationService() {

        if (false == sCanStartDYNotificationService) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(sActivity, DYNotificationService.class);
        intent.putExtra(DYNotificationDefine.SERVICE_START_TYPE,
                DYNotificationDefine.SERVICE_START_FROM_GAME);
        sActivity.startService(intent);
    }

    // 加载所有已存tag
    public static String loadAllSavedTags() {
        // Returns "" when no tags have been saved.
        SharedPreferences savedData = sActivity.getSharedPreferences(
                DYNotificationDefine.PREFS_NAME, Context.MODE_PRIVATE);
        // Reads straight from preferences, so it works even when the service flag is false, but
        // sActivity must already be set by Init.
        String strTags = savedData.getString(
                DYNotificationDefine.NOTIF_KEY_ALL_TAGS, "");
        return strTags;
    }

    /**
     * Tells the service the activity went to the background; onPause is its only caller, and
     * onResume and onDestroy use matching helpers with their own codes.
     */
    private static void notifyBackgroundActivity() {
        if (false == sCanStartDYNotificationService) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(sActivity, DYNotificationService.class);
        intent.putExtra(DYNotificationDefine.SERVICE_START_TYPE,
                DYNotificationDefine.SERVICE_ACTIVITY_BACKGROUND);
        sActivity.startService(intent);
    }

    private static void notifyForegroundActivity() {
        if (false == sCanStartDYNotificationService) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(sActivity, DYNotificationService.class);
        intent.putExtra(DYNotificationDefine.SERVICE_START_TYPE,
                DYNotificationDefine.SERVICE_ACTIVITY_FOREGROUND);
        sActivity.startService(intent);
    }

    private static void notifyServiceDestroyActivity() {
        if (false == sCanStartDYNotificationService) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(sActivity, DYNotificationService.class);
        intent.putExtra(DYNotificationDefine.SERVICE_START_TYPE,
                DYNotificationDefine.SERVICE_DESTORY_ACTIVITY);
        sActivity.startService(intent);
    }

    public static void onDestroy() {
        if (false == sCanStartDYNotificationService) {
            return;
        }
        notifyServiceDestroyActivity();

    }

    public static void onPause() {

        if (false == sCanStartDYNotificationService) {
            return;
        }

        notifyBackgroundActivity();
    }

    public static void onResume() {
        if (false == sCanStartDYNotificationService) {
            return;
        }

        notifyForegroundActivity();
    }

    public static void removeAllLocalNotifications() {
        if (false == sCanStartDYNotificationService) {
            return;
        }
        // 放在UI线程
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(sActivity, DYNotificationService.class);
                intent.putExtra(DYNotificationDefine.SERVICE_START_TYPE,
                        DYNotificationDefine.SERVICE_REMOVE_ALL_NOTIFS_MSG);
                sActivity.startService(intent);
            }
        });
    }

    /**
     * Sends SERVICE_REMOVE_NOTIF_MSG with the tag in the SERVICE_REMOVE_TAG extra;
     * removeAllLocalNotifications sends only its command code, with no tag.
     */
    public static void removeLocalNotification(final int tag) {
        if (false == sCanStartDYNotificationService) {
            return;
        }
        // 放在UI线程
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(sActivity, DYNotificationService.class);
                intent.putExtra(DYNotificationDefine.SERVICE_START_TYPE,
                        DYNotificationDefine.SERVICE_REMOVE_NOTIF_MSG);
                intent.putExtra(DYNotificationDefine.SERVICE_REMOVE_TAG, tag);
                sActivity.startService(intent);
            }
        });
    }

}
