/*
 * Wraps EditText with an EmojiTextFilter built from class-wide emoji and text limits, a blank-text
 * flag, and helpers that clear the text, restore default limits or send a delete key press.
 */
package com.renletra.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.renletra.misc.EmojiTextFilter;
import com.renletra.misc.Logger;
import com.renletra.widget.bar.ChatFootBar;

/**
 * EditText that tracks whether it holds non-blank text
 * and notifies the chat foot bar whenever the text changes.
 */
public class CCEditText extends EditText {

	/**
	 * Shared by every instance; setup sets them back to 50 and 8000 on each construction,
	 * overriding values another instance set through updateLimits.
	 */
	public static int maxEmoji = 50;
	public static int maxText = 8000;

	private Context context = null;
	private boolean textPresent = false;
	private ChatFootBar chatFootBar = null;

	public CCEditText(Context context) {
		super(context);
		setup();
	}

	public CCEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public CCEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	private void setup() {
		context = getContext();
		this.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Whitespace-only text counts as empty, e.g. "  " sets the flag false.
				if (s != null && s.toString().trim().length() > 0) {
					CCEditText.this.textPresent = true;
				} else {
					CCEditText.this.textPresent = false;
				}
				// setChatFootBar must be called before any text change, since this call has no
				// null check.
				chatFootBar.onInputChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		maxEmoji = 50;
		maxText = 8000;
		setFilters(new InputFilter[] { new EmojiTextFilter(context, this, maxEmoji, maxText) });
	}

	public void pressDelete() {
		// Only a down event is dispatched, with no matching up event.
		this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
	}

	public void updateLimits(int maxEmoji, int maxText) {
		Logger.log("CCEditText, updateNewFilter, maxEmo=" + maxEmoji + ", maxText=" + maxText);
		// The shared statics change only if a limit differs; this instance's filter is rebuilt
		// every time, since another instance may have set the statics already.
		if (maxEmoji != CCEditText.maxEmoji || maxText != CCEditText.maxText) {
			CCEditText.maxEmoji = maxEmoji;
			CCEditText.maxText = maxText;
		}
		// The filter gets the limit values now; changing the statics later does not rebuild
		// filters already installed.
		this.setFilters(new InputFilter[] {
				new EmojiTextFilter(context, this, CCEditText.maxEmoji, CCEditText.maxText) });
	}

	public void resetInput(boolean edit) {
		clearText();
		resetLimits();
	}

	public void clearText() {
		setText("");
	}

	public void resetLimits() {
		// Same defaults as setup uses.
		updateLimits(50, 8000);
	}

	public boolean hasText() {
		return this.textPresent;
	}

	public void setChatFootBar(final ChatFootBar chatFootBar) {
		this.chatFootBar = chatFootBar;
	}
}
