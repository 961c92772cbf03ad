package com.renletra.widget.checkbox;

/**
 * Asked before a CheckImageView changes on a click; returning false keeps it as it is.
 */
public interface OnBeforeCheckChangeListener {
	boolean onBeforeCheckChange(CheckImageView view, boolean checked);
}
