package com.renletra.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.renletra.emotion.EmotionManager;
import com.renletra.model.Emotion;

/**
 * An emotion tag is the face's text ("[name]") marked with the face's code; as a spannable the
 * text shows the face's icon, while the text itself is what is sent.
 */
public class SpanBuilder {

    private static final String KEY = "emotion";

    private final Context context;

    SpanBuilder(Context context) {
        this.context = context;
    }

    public Spanned buildEmotionTag(String code, String text) {
        SpannableString tag = new SpannableString(text);
        tag.setSpan(new Annotation(KEY, code), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return tag;
    }

    /**
     * Gives each tagged face its icon; null when a tag names no face of the set or its icon
     * can't be decoded.
     */
    public SpannableString toSpannable(Spanned tagged) {
        SpannableString result = new SpannableString(tagged);
        EmotionManager.EmotionList emotions = EmotionManager.getInstance(context).getEmotionList();
        for (Annotation tag : result.getSpans(0, result.length(), Annotation.class)) {
            if (!KEY.equals(tag.getKey())) {
                continue;
            }
            Bitmap icon = null;
            for (int i = 0; i < emotions.count() && icon == null; i++) {
                Emotion emotion = emotions.get(i);
                if (String.valueOf(emotion.code).equals(tag.getValue())) {
                    icon = BitmapFactory.decodeByteArray(emotion.getIcon().data, 0, emotion.getIcon().data.length);
                }
            }
            if (icon == null) {
                return null;
            }
            result.setSpan(new ImageSpan(context, icon), result.getSpanStart(tag), result.getSpanEnd(tag),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
