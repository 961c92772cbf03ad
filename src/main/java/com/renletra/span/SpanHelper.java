package com.renletra.span;

import android.app.Activity;

/**
 * Hands out the SpanBuilder that turns emotion tags in the input text into face images.
 */
public class SpanHelper {

    private final SpanBuilder builder;

    public SpanHelper(Activity activity) {
        builder = new SpanBuilder(activity);
    }

    public SpanBuilder getBuilder() {
        return builder;
    }
}
