package com.renletra.widget.checkbox;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The check box on a photo of the select grid.
 */
public class PhotoSelectImageCheckBox extends CheckImageView {

	public PhotoSelectImageCheckBox(Context context) {
		super(context);
	}

	public PhotoSelectImageCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoSelectImageCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
