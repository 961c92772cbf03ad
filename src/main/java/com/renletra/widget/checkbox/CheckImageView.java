/*
 * An ImageView that acts as a checkbox by swapping between a selected and an unselected drawable
 * on each click. A click first asks the optional before-change listener, which can veto it; then,
 * only while touchable, the state flips and the change listener gets the new state. When not
 * touchable, the image is drawn semi-transparent.
 */
package com.renletra.widget.checkbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.renletra.R;

public class CheckImageView extends ImageView {

	/**
	 * Drawable ids for the two states, set by loadResIds before the first image is shown.
	 */
	protected int selectedRes;
	protected int unselectedRes;
	private boolean checked = false;
	private boolean touchable = true;
	private OnCheckChangeListener checkListener = null;
	private OnBeforeCheckChangeListener beforeCheckListener = null;

	public CheckImageView(Context context) {
		super(context);
		initView();
	}

	public CheckImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CheckImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		loadResIds();
		setImageResource(unselectedRes);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (beforeCheckListener != null) {
					// Returning false vetoes the click; this check runs even when the view is not
					// touchable.
					if (!beforeCheckListener.onBeforeCheckChange(CheckImageView.this, checked)) {
						return;
					}
				}
				
				if (touchable) {
					setChecked(!checked);
					if (checkListener != null) {
						checkListener.onCheckChanged(CheckImageView.this, checked);
					}
				}
			}
		});
	}
	
	/**
	 * Called from the constructors, so an override runs before subclass fields are initialised and
	 * must not read them.
	 */
	protected void loadResIds() {
		this.selectedRes = R.drawable.sdk_photo_item_selected;
		this.unselectedRes = R.drawable.sdk_photo_item_unselected;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(touchable) {
			super.onDraw(canvas);
		} else {
			// Not touchable: draw the image semi-transparent
			Bitmap src = ((BitmapDrawable)getDrawable()).getBitmap();
			// Alpha 150 of 255 is about 59 percent opacity; the bitmap is drawn at the view's
			// top-left without the ImageView's scaling.
			Bitmap draw = src.copy(Bitmap.Config.ARGB_8888, true);
			
			Paint p = new Paint();
			p.setAlpha(150);
			canvas.drawBitmap(draw, 0, 0,p);
		}
	}

	public void setChecked(boolean checked) {
		// The drawable is swapped only on a real change; no listener is notified here, so calls
		// from code stay silent.
		if( this.checked != checked ) {
			this.checked = checked;
			setImageResource(checked ? selectedRes : unselectedRes);
		}
	}
	
	public void setOnBeforeCheckChangeListener(OnBeforeCheckChangeListener listener) {
		beforeCheckListener = listener;
	}
	
	public void setOnCheckChangeListener(OnCheckChangeListener listener) {
		checkListener = listener;
	}
	
	public void setTouchable(Boolean able) {
		// invalidate makes onDraw switch between normal and faded drawing.
		if (able != touchable) {
			touchable = able;
			invalidate();
		}
	}
}
