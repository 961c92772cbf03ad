/*
 * Walks UnityPlayerActivity through create, start, resume, pause, stop and destroy with
 * Robolectric's controller and prints the player's state after each step, with the content view's
 * first child and UnityPlayer.currentActivity. Nothing is asserted; the output is meant to be
 * read.
 */
package com.syrario.myz;

import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: launches UnityPlayerActivity as Android would and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() {
        ActivityController<UnityPlayerActivity> controller =
                Robolectric.buildActivity(UnityPlayerActivity.class).create().start().resume();
        UnityPlayerActivity activity = controller.get();
        System.out.println("UnityPlayerActivity resumed: " + activity.player.state);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // getChildAt(0) returns null on an empty content view, and getClass() would then throw.
        System.out.println("content view: " + content.getChildAt(0).getClass().getName());
        System.out.println("UnityPlayer.currentActivity: " + UnityPlayer.currentActivity);
        controller.pause();
        System.out.println("after pause: " + activity.player.state);
        controller.stop();
        System.out.println("after stop: " + activity.player.state);
        controller.destroy();
        System.out.println("after destroy: " + activity.player.state);
    }
}
