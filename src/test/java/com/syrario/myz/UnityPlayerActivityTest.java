/*
 * Checks that UnityPlayerActivity puts its player in the content view, sets itself as
 * UnityPlayer.currentActivity and passes lifecycle steps, memory trims and key events on to the
 * player. The player's state string, low-memory count and last event are read straight from its
 * fields.
 */
package com.syrario.myz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ComponentCallbacks2;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    @Test
    public void startsThePlayerAndForwardsToIt() {
        ActivityController<UnityPlayerActivity> controller =
                Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.player, content.getChildAt(0));
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals("resumed", activity.player.state);

        controller.pause();
        assertEquals("paused", activity.player.state);

        // Of these two trim levels only RUNNING_CRITICAL reaches the player, raising
        // lowMemoryCalls from 0 to 1.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(0, activity.player.lowMemoryCalls);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertEquals(1, activity.player.lowMemoryCalls);

        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        activity.dispatchKeyEvent(down);
        // The same event object must arrive, not a copy.
        assertSame(down, activity.player.lastEvent);

        // Stop then destroy ends with the player in the "quit" state.
        controller.stop().destroy();
        assertEquals("quit", activity.player.state);
    }
}
