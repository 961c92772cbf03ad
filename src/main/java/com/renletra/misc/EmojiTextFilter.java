package com.renletra.misc;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

/**
 * Keeps the input within maxEmoji faces (image spans) and maxText characters: an edit that would
 * pass the face limit is refused, and text past the length limit is cut off.
 */
public class EmojiTextFilter implements InputFilter {

    private final int maxEmoji;
    private final int maxText;

    public EmojiTextFilter(Context context, EditText editText, int maxEmoji, int maxText) {
        this.maxEmoji = maxEmoji;
        this.maxText = maxText;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int faces = 0;
        for (ImageSpan span : dest.getSpans(0, dest.length(), ImageSpan.class)) {
            if (dest.getSpanStart(span) < dstart || dest.getSpanEnd(span) > dend) {
                faces++;
            }
        }
        if (source instanceof Spanned) {
            faces += ((Spanned) source).getSpans(start, end, ImageSpan.class).length;
        }
        if (faces > maxEmoji) {
            return "";
        }
        int room = maxText - (dest.length() - (dend - dstart));
        if (room >= end - start) {
            return null;
        }
        return room <= 0 ? "" : source.subSequence(start, start + room);
    }
}
