/*
 * Exercises the local-notification classes: the static calls of DYNotificationManager, and
 * DYNotificationService driven by start intents whose startType extra picks the action. The values
 * used here are 2 to add a message, 4 to remove one tag, 5 to remove all and 6 to run a check at
 * once. Messages, their due times and an index of tags are kept in the DY_pref_name preferences,
 * and loadAllSavedTags returns the index as tags joined by underscores. The service posts due
 * messages from its own timer thread, so await polls the shadow NotificationManager before reading
 * the result.
 */
package com.zallarix.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.syrario.myz.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class DYNotificationTest {
    /**
     * The activity class every notification must open, and the value UNITY_ACTIVITY_NAME returns
     * to when it is set empty.
     */
    static final String UNITY = "com.syrario.myz.UnityPlayerActivity";

    @Test
    public void managerLeavesTheServiceOffOnThisSdkButReadsTags() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // An unusable name is set before Init, yet a new message built afterwards still names the
        // Unity activity.
        DYNotificationDefine.UNITY_ACTIVITY_NAME = "activity";
        DYNotificationManager.Init();
        // Named before any SetMainUnityActivityName call.
        assertEquals(UNITY, new DYNotificationMessage()._mainActivityName);
        DYNotificationManager.SetMainUnityActivityName("com.syrario.myz.Other");
        assertEquals("com.syrario.myz.Other", DYNotificationDefine.UNITY_ACTIVITY_NAME);
        // A non-empty name is stored exactly as given, while an empty one restores the Unity
        // activity.
        DYNotificationManager.SetMainUnityActivityName("");
        assertEquals(UNITY, DYNotificationDefine.UNITY_ACTIVITY_NAME);

        // Both overloads and every lifecycle hook are called only to show that none of them starts
        // the service, which is checked after the looper runs.
        DYNotificationManager.addLocalNotification(60, 3, "Daily", "Come back", true, "", 17);
        DYNotificationManager.addLocalNotification(60, "Once", "Chest ready", 3, false);
        DYNotificationManager.removeLocalNotification(3);
        DYNotificationManager.removeAllLocalNotifications();
        DYNotificationManager.onPause();
        DYNotificationManager.onResume();
        DYNotificationManager.onDestroy();
        // Idling the main looper flushes anything those calls posted before checking that no
        // service start was queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        // Writing the index key directly shows that loadAllSavedTags returns the stored string
        // unchanged.
        activity.getSharedPreferences("DY_pref_name", 0).edit().putString("notify_all_tags", "3_17").commit();
        assertEquals("3_17", DYNotificationManager.loadAllSavedTags());
    }

    @Test
    public void servicePostsDueMessagesKeepsReloadsAndRemoves() throws Exception {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        DYNotificationManager.Init();
        SharedPreferences prefs = activity.getSharedPreferences("DY_pref_name", 0);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Due times are in seconds, so milliseconds are divided down. The first message below is
        // five seconds overdue and the second is an hour ahead.
        long now = System.currentTimeMillis() / 1000;
        // Only created, not started: messages arrive through startType 2 intents before the check
        // is triggered.
        ServiceController<DYNotificationService> service = Robolectric.buildService(DYNotificationService.class).create();
        // The fourth argument picks the repeat: 0 fires once, 3 moves on a day and 5 moves on a
        // minute, as the later assertions show. The boolean picks sound (true) or vibrate (false)
        // defaults.
        add(service, new DYNotificationMessage("Once", "Chest ready", now - 5, 0, false, "", 3));
        add(service, new DYNotificationMessage("Daily", "Come back", now + 3600, 3, true, "", 17));

        start(service, new Intent().putExtra("startType", 6)); // the game goes to the background: a check runs now
        Notification once = await(service, nm, 3);
        assertEquals("Once", once.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Chest ready", once.extras.getString(Notification.EXTRA_TEXT));
        // This message has false, so it gets vibrate-only defaults; the minute message below has
        // true and gets sound.
        assertEquals(Notification.DEFAULT_VIBRATE, once.defaults);
        assertEquals(UNITY, shadowOf(once.contentIntent).getSavedIntent().getComponent().getClassName());
        // The channel named by the notification must exist after posting.
        assertNotNull(nm.getNotificationChannel(once.getChannelId()));
        assertEquals(com.syrario.myz.R.drawable.app_icon, once.getSmallIcon().getResId()); // the app's icon
        // Tag 17 is due in an hour, so it is not posted yet.
        assertNull(shadowOf(nm).getNotification(17));
        // Once the one-shot tag 3 has fired, it is dropped from the index, leaving only 17.
        assertEquals("17", DYNotificationManager.loadAllSavedTags()); // the fired one-shot is gone from the index

        // A new process: the list starts empty and the activity unnamed; a due minute message is in
        // storage, and a daily one that fell due while no service ran.
        add(service, new DYNotificationMessage("Minute", "Tick", now - 5, 5, true, "", 8));
        // Overdue by 1000 seconds, it must still fire once and then be moved at least a day ahead.
        add(service, new DYNotificationMessage("Daily", "Missed", now - 1000, 3, true, "", 9));
        // The timer field is private, so reflection fetches it to show that destroy cancels it.
        Field timer = DYNotificationService.class.getDeclaredField("_timer");
        timer.setAccessible(true);
        Timer old = (Timer) timer.get(service.get());
        service.destroy();
        try { // the old service's timer is stopped with it
            old.schedule(new TimerTask() { public void run() { } }, 0);
            fail();
        } catch (IllegalStateException expected) { }
        // mMessageList is static, read with a null target, so it outlives the service object.
        // Clearing it forces the next service to rebuild its list from preferences.
        Field list = DYNotificationService.class.getDeclaredField("mMessageList");
        list.setAccessible(true);
        ((List<?>) list.get(null)).clear();
        DYNotificationDefine.UNITY_ACTIVITY_NAME = "activity";
        // onCreate alone, with no start intent, is enough for the reloaded due messages to post.
        service = Robolectric.buildService(DYNotificationService.class).create();
        Notification minute = await(service, nm, 8);
        assertEquals(UNITY, shadowOf(minute.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(Notification.DEFAULT_SOUND, minute.defaults);
        assertEquals("Missed", await(service, nm, 9).extras.getString(Notification.EXTRA_TEXT));
        // The index keeps 17 from before and appends 8 and 9; repeating messages stay listed after
        // they fire.
        assertEquals("17_8_9", DYNotificationManager.loadAllSavedTags());
        assertTrue(Long.parseLong(prefs.getString("notify_time_8", "0")) >= now + 60); // moved a minute on
        assertTrue(Long.parseLong(prefs.getString("notify_time_9", "0")) >= now + 86400); // and a day on

        // startType 4 with removeTag 8 cancels the posted notification and deletes both the stored
        // message and its index entry.
        start(service, new Intent().putExtra("startType", 4).putExtra("removeTag", 8));
        assertNull(shadowOf(nm).getNotification(8));
        assertNull(prefs.getString("notify_msg_8", null));
        assertEquals("17_9", DYNotificationManager.loadAllSavedTags());
        // startType 5 empties the index and deletes every stored message; the two that were left
        // are checked.
        start(service, new Intent().putExtra("startType", 5));
        assertEquals("", DYNotificationManager.loadAllSavedTags());
        assertNull(prefs.getString("notify_msg_17", null));
        assertNull(prefs.getString("notify_msg_9", null));
    }

    /**
     * Hands a message to the service through a startType 2 intent, with the message carried as the
     * UnityPlayerActivity extra.
     */
    static void add(ServiceController<DYNotificationService> service, DYNotificationMessage message) {
        start(service, new Intent().putExtra("startType", 2).putExtra("UnityPlayerActivity", message));
    }

    static void start(ServiceController<DYNotificationService> service, Intent intent) {
        // Points the intent at the service class and delivers it through onStartCommand, always
        // with flags 0 and start id 1.
        service.withIntent(intent.setClass(service.get(), DYNotificationService.class)).startCommand(0, 1);
    }

    /** The service's timer posts from its own thread, inside a lock on the service. */
    static Notification await(ServiceController<DYNotificationService> service, NotificationManager nm, int tag)
            throws InterruptedException {
        // Polls up to 200 times at 50 ms each, about ten seconds, and then reads the slot whether
        // or not it was filled.
        for (int i = 0; i < 200 && shadowOf(nm).getNotification(tag) == null; i++) Thread.sleep(50);
        // Waiting for this lock means a post already under way has finished before the result is
        // read; if the timer never fired, the result is null.
        synchronized (service.get()) {
            return shadowOf(nm).getNotification(tag);
        }
    }
}
