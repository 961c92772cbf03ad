package com.renletra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a face's GIF in the large preview: each nextFrame moves the GIF on by the face's frame
 * time, and drawing shows that moment, scaled to the view.
 */
public class EmotionView extends View {

    private Movie movie = null;
    private int frameMillis = 0;
    private int time = 0;

    public EmotionView(Context context) {
        super(context);
    }

    public EmotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGif(byte[] gifData, int frameMillis) {
        movie = gifData == null ? null : Movie.decodeByteArray(gifData, 0, gifData.length);
        this.frameMillis = frameMillis;
        time = 0;
    }

    public void nextFrame() {
        if (movie != null && movie.duration() > 0) {
            time = (time + frameMillis) % movie.duration();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        canvas.save();
        canvas.scale(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        movie.setTime(time);
        movie.draw(canvas, 0, 0);
        canvas.restore();
    }
}
