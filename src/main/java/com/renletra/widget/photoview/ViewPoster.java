/*
 * Hands a Runnable to AnimationPoster on API 16 and up; otherwise posts it to the view after 16
 * ms.
 */
package com.renletra.widget.photoview;

import android.os.Build;
import android.view.View;

public class ViewPoster {

	public static void post(View view, Runnable r) {
		if (Build.VERSION.SDK_INT >= 16) {
			AnimationPoster.postOnAnimation(view, r);
		} else {
			view.postDelayed(r, 16L);
		}
	}
}
