/*
 * A full-width popup, as tall as its content, built from popup_avatar. Both of its buttons report
 * to the one listener given, so the listener must tell them apart by view id.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.yf.smart.weloopx.R;

/** Bottom popup to take a photo or pick one (btn_takePhone, btn_selectPhoto go to the listener). */
public class AvatarPopupWindow extends PopupWindow {

    public AvatarPopupWindow(Activity activity, View.OnClickListener listener) {
        super(activity.getLayoutInflater().inflate(R.layout.popup_avatar, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        getContentView().findViewById(R.id.btn_takePhone).setOnClickListener(listener);
        getContentView().findViewById(R.id.btn_selectPhoto).setOnClickListener(listener);
        // Together with focusable (the constructor's true) and outside-touchable, this background
        // lets a tap outside the popup close it.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setOutsideTouchable(true);
    }
}
