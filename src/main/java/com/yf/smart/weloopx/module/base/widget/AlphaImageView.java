package com.yf.smart.weloopx.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A ImageView that turns half transparent while pressed or disabled. */
public class AlphaImageView extends ImageView {

    public AlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // This runs on every state change, so alpha follows press and enable, overriding any alpha
        // set elsewhere.
        setAlpha(isPressed() || !isEnabled() ? 0.5f : 1f);
    }
}
