package com.yf.smart.weloopx.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.yf.smart.weloopx.app.WeLoopApplication;

/**
 * One-time prompts and the watch's standing with the user: whether the white-list prompt was
 * shown, whether the watch's font must be restored.
 */
public class PromptState {
    private static final PromptState instance = new PromptState();

    public static PromptState getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return WeLoopApplication.getAppContext().getSharedPreferences("prompt_state", Context.MODE_PRIVATE);
    }

    public boolean isShown() {
        return prefs().getBoolean("shown", false);
    }

    public void setShown(boolean shown) {
        prefs().edit().putBoolean("shown", shown).apply();
    }

    public boolean isFontRestoreNeeded() {
        return prefs().getBoolean("font_restore", false);
    }
}
