package com.yf.smart.weloopx.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.yf.lib.util.net.ServerResult;
import com.yf.smart.weloopx.app.WeLoopApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * One-time prompts and the watch's standing with the user: whether the white-list prompt was
 * shown, the watch's binding to the account, whether the watch's font must be restored.
 */
public class PromptState {
    private static final PromptState instance = new PromptState();

    public static PromptState getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        // Every value of this class lives in the "prompt_state" preferences. Android returns the
        // same instance for the same name.
        return WeLoopApplication.getAppContext().getSharedPreferences("prompt_state", Context.MODE_PRIVATE);
    }

    public boolean isShown() {
        // False until setShown(true), so the prompt is due on a fresh install.
        return prefs().getBoolean("shown", false);
    }

    public void setShown(boolean shown) {
        // apply() writes in the background, but a read right after already sees the new value.
        prefs().edit().putBoolean("shown", shown).apply();
    }

    /** Binds the watch to the user's account at the server. */
    public void bindDevice(String mac, String name, String hardwareModel, String productId, final ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("mac", mac);
        params.put("name", name);
        params.put("hardwareModel", hardwareModel);
        params.put("productId", productId);
        // Only the given callback hears the outcome. Nothing is stored on the phone.
        UserManager.getInstance().post("/device/bind", params, null, ServerResult.class, new CityCallback<ServerResult>() {
            @Override
            public void onSuccess(ServerResult result) {
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    public boolean isFontRestoreNeeded() {
        // False when the value has never been stored.
        return prefs().getBoolean("font_restore", false);
    }
}
