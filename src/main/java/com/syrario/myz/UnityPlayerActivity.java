/*
 * Hosts a UnityPlayer as the whole content view of an untitled activity. It forwards lifecycle
 * steps, window focus, key and motion input, memory warnings and configuration changes to that
 * player. The player is created in onCreate, and every other callback dereferences it, so onCreate
 * must run first.
 */
package com.syrario.myz;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity
{
    protected UnityPlayer player;

    protected void onCreate(Bundle savedInstanceState)
    {
        // A window feature must be requested before setContentView adds content, which is why this
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        player = new UnityPlayer(this);
        setContentView(player);
        player.requestFocus();
    }

    protected void onNewIntent(Intent intent)
    {
        // Only swaps the stored intent, so later getIntent calls see the newest one; nothing is
        // forwarded to the player.
        setIntent(intent);
    }

    protected void onDestroy()
    {
        // The player is shut down before the base class tears the activity down.
        player.quit();
        super.onDestroy();
    }

    protected void onPause()
    {
        super.onPause();
        player.pause();
    }

    protected void onResume()
    {
        super.onResume();
        player.resume();
    }


    protected void onStart() {
        super.onStart();
        player.start();
    }

    protected void onStop() {
        super.onStop();
        player.stop();
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        player.windowFocusChanged(hasFocus);
    }


    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE key events go straight to the player. All other key events take the
        // normal dispatch path, which reaches onKeyDown and onKeyUp below, where they are injected
        // as well.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return player.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return player.injectEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return player.injectEvent(event);
    }

    
	public boolean onGenericMotionEvent(MotionEvent motionEvent) {
		return player.injectEvent(motionEvent);
	}
    public boolean onTouchEvent(MotionEvent motionEvent) {
    	return player.injectEvent(motionEvent);
	}

	public void onLowMemory(){
		super.onLowMemory();
		player.lowMemory();
	}

	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Only the running-critical trim level reaches the player as a low-memory signal; milder
		// levels are passed to the base class alone.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL){
			player.lowMemory();
		}
	}

	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		player.configurationChanged(newConfig);
	}
}
