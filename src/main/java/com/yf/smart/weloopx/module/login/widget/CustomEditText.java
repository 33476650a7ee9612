/*
 * Watches the bound activity's window layout and tells the ComposingListener when the soft
 * keyboard comes up or goes down. bindActivity hooks keyboardWatcher onto the decor view's
 * ViewTreeObserver; unbindActivity removes it and drops the view.
 */
package com.yf.smart.weloopx.module.login.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

/**
 * An edit box that tells its listener when typing starts and ends: while the soft keyboard is up
 * over the activity it is bound to.
 */
public class CustomEditText extends EditText {
    private ComposingListener listener;
    private View root;
    /**
     * The last keyboard state seen; the listener is called only when a layout pass changes it.
     */
    private boolean composing;
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardWatcher = () -> {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getRootView().getHeight();
        // The keyboard counts as up when more than a quarter of the root height lies below the
        // visible frame. Height 1920 with bottom 1000 hides 920 > 480, so up; bottom 1800 hides
        // 120, so down.
        boolean keyboardUp = height - visible.bottom > height / 4;
        if (keyboardUp != composing && listener != null) {
            if (keyboardUp) {
                listener.onStartComposing();
            } else {
                listener.onFinishComposing();
            }
        }
        // Updated even with no listener set, so a listener added later hears only later changes.
        composing = keyboardUp;
    };

    /**
     * The two-argument constructor is the one used when the view is inflated from XML.
     */
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindActivity(Activity activity) {
        // root must be set before the watcher runs, since every layout pass reads it.
        root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher);
    }

    public void unbindActivity() {
        if (root != null) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardWatcher);
            root = null;
        }
    }

    public void setOnFinishComposingListener(ComposingListener listener) {
        this.listener = listener;
    }

    public interface ComposingListener {
        void onFinishComposing();

        void onStartComposing();
    }
}
