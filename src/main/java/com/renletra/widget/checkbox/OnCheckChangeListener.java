/*
 * Receives a CheckImageView and its new state after a click toggles it.
 */
package com.renletra.widget.checkbox;

public interface OnCheckChangeListener {
	void onCheckChanged(CheckImageView view, boolean state);
}
