/*
 * Restyles any text it is given so each number is drawn 1.4 times larger and bold, by overriding
 * the setText overload that takes a buffer type.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A TextView whose numbers (e.g. "12.5" in "12.5km") show larger and bold. */
public class OutstandingNumberTextView extends TextView {
    /**
     * Matches "12.5", "8:30" and "5'30". In "12." only "12" matches, since every separator must be
     * followed by digits.
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+([.:']\\d+)*");

    public OutstandingNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null becomes empty text. The spans go on this copy, and the buffer is always SPANNABLE,
        // whatever type the caller asked for.
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Matcher matcher = NUMBER.matcher(spannable);
        while (matcher.find()) {
            spannable.setSpan(new RelativeSizeSpan(1.4f), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(spannable, BufferType.SPANNABLE);
    }
}
