package com.yf.lib.ui.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/** An EditText tinted with the theme's colours. */
public class TintEditText extends AppCompatEditText {

    /**
     * The two-argument constructor is the one layout inflation calls.
     */
    public TintEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
