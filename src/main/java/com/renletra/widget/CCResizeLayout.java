/*
 * Infers soft keyboard visibility from this layout's height changes: shrinking is taken as the
 * keyboard opening, growing as it closing, and an optional listener is told after every size
 * change.
 */
package com.renletra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renletra.misc.Logger;

public class CCResizeLayout extends RelativeLayout {
	private StateListener callback = null;
	private boolean keyboardVisible = false;

	public CCResizeLayout(Context context) {
		super(context);
	}

	public CCResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isKeyboardVisible() {
		return keyboardVisible;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Equal heights leave the flag as it was; the first size pass grows from 0, so it sets the
		// flag false.
		if (h > oldh) {
			Logger.log("输入法隐藏");
			keyboardVisible = false;
		} else if (h < oldh) {
			Logger.log("输入法弹出");
			keyboardVisible = true;
		}
		if (callback != null) {
			// Positive when the layout shrank, e.g. 1800 to 1000 gives 800, and negative when it
			// grew; the listener is called even when the height did not change.
			Logger.verbose("onSizeChanged deltaY " + (oldh - h));
			callback.onStateChanged(keyboardVisible, oldh - h);
		}
	}

	public void setCCResizeLayoutCallBack(StateListener callback) {
		this.callback = callback;
	}
}
