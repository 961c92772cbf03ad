/*
 * Draws a circular progress ring: a background circle, an optional centered percentage and a
 * progress arc whose sweep depends on the state set by setProgress and setMax. While progress is 0
 * or complete, onDraw animates the arc itself by growing sweepAngle and reposting invalidateTask
 * about every 16 ms. Otherwise it computes the sweep directly from progress. sweepBase carries the
 * angle reached during that animation into the progress-driven phase, so the arc does not jump
 * back. onSizeChanged derives the arc bounds and circle geometry from the view width and
 * roundWidth, so roundWidth must be set before layout for them to match.
 */
package com.zallarix.lib.showlargeimage.showimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

public class CircleProgressView extends View {

    /**
     * Oval for drawArc, inset by half the stroke width in onSizeChanged so the stroke stays inside
     * the view.
     */
    RectF arcBounds = new RectF();

    private Paint paint = new Paint();

    private int center;

    private boolean complete;
    private int max;
    private int radius;
    private int progress;
    private int circleColor;
    private float roundWidth;
    private int circleProgressColor;
    private int textColor;
    private float textSize;
    private boolean showText;
    // 扇形的夹角
    private float sweepAngle;
    private int paintStyle;
    // 进度变化基数
    private float sweepBase = 0;

    /**
     * Cap in degrees for the animated sweep while progress is 0; once reached, onDraw stops
     * reposting frames until something else invalidates the view.
     */
    private static int maxSweep = 270;
    private static float fullAngle = 360;

    public CircleProgressView(Context context) {
        super(context);
    }

    /**
     * Style 0 draws an open stroked arc; style 1 draws a filled pie slice through the center,
     * skipped while progress is 0; any other value draws no arc.
     */
    private void drawProgressArc(Canvas canvas) {
        switch (paintStyle) {
        case 0:
            paint.setStyle(Style.STROKE);
            canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
            break;
        case 1:
            paint.setStyle(Style.FILL_AND_STROKE);
            if (progress != 0) {
                // 画实心圆
                canvas.drawArc(arcBounds, startAngle, sweepAngle, true, paint);
            }
            break;
        }
    }

    Runnable invalidateTask = new Runnable() {

        @Override
        public void run() {
            invalidate();
        }
    };

    Runnable delayedTask = new Runnable() {

        @Override
        public void run() {
            invalidate();
        }
    };

    /**
     * Queues delayedTask to invalidate after delayMillis and returns postDelayed's result, which
     * is false when the message could not be queued.
     */
    public boolean scheduleDraw(long delayMillis) {
        return super.postDelayed(delayedTask, delayMillis);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(circleColor); // 设置圆环的颜色

        paint.setStyle(Style.STROKE); // 设置空心
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setAntiAlias(true); // 消除锯齿
        canvas.setDrawFilter(
                new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        canvas.drawCircle(center, center, radius, paint); // 画出圆环
        if (showText) {
            paint.setStrokeWidth(0);
            paint.setColor(textColor);
            paint.setTextSize(textSize);

            paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体

            // Example: progress 37 and max 150 give 0.2467 * 100 = 24.67, truncated to 24.
            int percent = (int) (((float) progress / (float) max) * 100); // 中间的进度百分比，先转换成float在进行除法运算，不然都为0
            float textWidth = paint.measureText(percent + "%"); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间

            // The label is drawn only for the stroked style with a nonzero percent; the baseline
            // at center + textSize / 2 roughly centers the glyphs vertically.
            if (percent != 0 && paintStyle == 0) {
                canvas.drawText(percent + "%", center - textWidth / 2, center + textSize / 2, paint); // 画出进度百分比
            }
        }

        // Restored because the text branch set the stroke width to 0 and changed the color.
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setColor(circleProgressColor); // 设置进度的颜色
        paint.setStrokeCap(Cap.ROUND); // 定义线段断电形状为圆头

        // Self-driven animation: the sweep grows 1 degree per frame while progress is 0, or 25
        // degrees per frame after completion so the ring fills quickly.
        if (progress == 0 || complete) {
            sweepAngle += complete ? 25 : 1;
            drawProgressArc(canvas);
            // Remembers how far the animation got, so the progress-driven branch starts from here.
            sweepBase = sweepAngle;
            // While waiting at 0, frames stop at 270 degrees; a completed ring keeps going to 360.
            if (sweepAngle >= maxSweep && !complete) {
                return;
            }

            if (sweepAngle > fullAngle) {
                sweepAngle = fullAngle;
            }
            // 1000 / 60 is integer division, so frames are spaced 16 ms apart.
            postDelayed(invalidateTask, 1000 / 60);

        }else{
            // Maps progress onto the angle left after sweepBase: with sweepBase 270, progress 50
            // of 100 gives 90 * 0.5 + 270 = 315 degrees; with sweepBase 0, progress 25 of 100
            // gives 90.
            sweepAngle = (fullAngle - sweepBase) * progress / max + sweepBase;
            // Keeps a tiny visible arc when the computed sweep is zero or negative.
            if(sweepAngle <= 0) {
                sweepAngle = 0.5f;
            }
            drawProgressArc(canvas);
        }

    }

    /**
     * Start of the arc in degrees for both styles; drawArc measures clockwise from the 3 o'clock
     * position.
     */
    private int startAngle;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: w 100 and roundWidth 10 give bounds 5..95, center 50 and radius 45; the center
        // uses w only, so the x and y of the circle's center both equal w / 2.
        float width = roundWidth / 2.0f;
        arcBounds.left = width;
        arcBounds.right = w - width;
        arcBounds.top = width;
        arcBounds.bottom = h - width;
        center = w / 2; // 获取圆心的x坐标
        radius = (int) (center - roundWidth / 2); // 圆环的半径
    }

    public int getCricleColor() {
        return circleColor;
    }

    public void setCricleColor(int cricleColor) {
        this.circleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return circleProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.circleProgressColor = cricleProgressColor;
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     */
    public synchronized void setMax(int max) {
        // Negative values become 1; zero is stored as given.
        if (max < 0) {
            max = 1;
        }
        this.max = max;
    }

    /**
     * 获取进度.需要同步
     */
    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度，需要同步
     */
    public synchronized void setProgress(int progress) {
        // Negative progress is ignored and no redraw happens.
        if (progress < 0) {
            return;
        }

        // Values at or above max are clamped to max and flag completion, which switches onDraw to
        // the fast-fill animation; lower values clear the flag.
        if (progress >= max) {
            progress     = max;
            complete = true;
        }else{
            complete = false;
        }

        // After the clamp above this always holds, so every nonnegative call stores the value and
        // requests a redraw.
        if (progress <= max) {
            this.progress = progress;
            invalidate();
        }

    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

}
