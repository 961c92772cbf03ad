/*
 * Stand-in for the Unity engine's Android player (com.unity3d.player.UnityPlayer from Unity's
 * unity-classes.jar, which no registry serves). It is a plain View: it runs no engine, prints each
 * UnitySendMessage call as one line and only keeps the last state that the activity forwarded.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.view.View;

public class UnityPlayer extends View {
    public static Activity currentActivity;

    public String state = "created";
    public boolean hasWindowFocus;
    public int lowMemoryCalls;
    public InputEvent lastEvent;
    public Configuration lastConfiguration;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
    }

    public void quit() { state = "quit"; }

    public void pause() { state = "paused"; }

    public void resume() { state = "resumed"; }

    public void start() { state = "started"; }

    public void stop() { state = "stopped"; }

    public void windowFocusChanged(boolean hasFocus) { hasWindowFocus = hasFocus; }

    public boolean injectEvent(InputEvent event) {
        lastEvent = event;
        return true;
    }

    public void lowMemory() { lowMemoryCalls++; }

    public void configurationChanged(Configuration newConfig) { lastConfiguration = newConfig; }
}
