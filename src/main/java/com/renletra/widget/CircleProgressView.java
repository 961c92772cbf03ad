/*
 * Draws progress as a filled wedge in the largest centered square, sweeping clockwise from the
 * left, and animates rises with a ValueAnimator. setProgress jumps straight to lower or equal
 * values and to the first rising value, and animates later rises; each animation frame writes
 * progress and requests a redraw.
 */
package com.renletra.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private Paint paint = new Paint();
    /**
     * max has to stay non-zero, since getSweepAngle divides by it.
     */
    private int progress = 0, max = 100;
    private ValueAnimator animator;
    private boolean firstUpdate = true;// 第一次updateProgress值时，不需要动画

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStrokeWidth(5f);
        paint.setColor(Color.parseColor("#33B5E5"));
        paint.setAntiAlias(true);// 抗锯齿
        paint.setShadowLayer(10, 0, 2, Color.BLACK);// 阴影
    }

    /**
     * Integer math, so 25 of 100 gives 90 degrees and 1 of 7 gives 51; progress above max gives
     * more than 360.
     */
    private int getSweepAngle() {
        return progress * 360 / max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int min = Math.min(width, height);
        // For a 200 by 100 view, min is 100 and the rect is (50, 0, 150, 100).
        RectF rectF = new RectF((width - min) / 2, (height - min) / 2, (width - min) / 2 + min, (height - min) / 2 + min);
        if (getSweepAngle() < 360) {
            // The color is set again on each partial draw because the full-circle branch leaves
            // the paint transparent.
            paint.setColor(Color.parseColor("#33B5E5"));
            // Start angle 180 is the left of the circle, and useCenter true draws a pie wedge
            // rather than an open arc.
            canvas.drawArc(rectF, 180, getSweepAngle(), true, paint);
        }
        else {
            // At 360 degrees or more the circle is drawn in transparent paint, so a completed view
            // shows nothing.
            paint.setColor(Color.TRANSPARENT);
            canvas.drawArc(rectF, 180, 360, true, paint);
        }
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progressValue) {
        // Zero only redraws, leaving progress and any running animation as they are.
        if (progressValue == 0) {
            invalidate();
        }
        else if (progressValue <= progress) {
            // Cancelling first stops a running rise from overwriting the lower value on its next
            // frame.
            if (animator != null) {
                animator.cancel();
            }
            progress = progressValue;
            invalidate();
        } else {
            // firstUpdate is cleared only by a rising value, so values at or below the current one
            // do not use it up.
            if (firstUpdate) {
                firstUpdate = false;
                progress = progressValue;
                invalidate();
            } else {
                int fromValue = progress;
                // Starts from the running animation's current value, then cancels it, so only one
                // animator drives progress.
                if (animator != null && animator.isRunning()) {
                    fromValue = (Integer) animator.getAnimatedValue();
                    animator.cancel();
                }
                animator = ValueAnimator.ofInt(fromValue, progressValue);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        progress = (int) animation.getAnimatedValue();
                        // Schedules the redraw for the next display frame rather than redrawing at
                        // once.
                        postInvalidateOnAnimation();

                    }
                });
                animator.start();
            }
        }
    }
}
