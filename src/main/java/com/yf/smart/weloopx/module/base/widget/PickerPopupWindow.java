/*
 * A bottom popup around a NumberPicker whose entries are the field's values from min to max in
 * steps of step, or male and female for SEX. The picker's value is an index into those entries,
 * not the profile value itself. OK passes that index and the field to the view, then closes the
 * popup.
 */
package com.yf.smart.weloopx.module.base.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.yf.lib.bluetooth.command.common.UnitSystem;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.login.presenter.AccountInfoView;
import com.yf.smart.weloopx.module.personal.entity.ProfileField;

/**
 * Bottom popup to pick a profile value among the field's values, starting at currentValue; OK
 * reports the offset picked to the view's onPickerValueChanged. Values are in unitType (metric).
 */
public class PickerPopupWindow extends PopupWindow {

    public PickerPopupWindow(Activity activity, View.OnClickListener listener, int currentValue,
                             ProfileField field, AccountInfoView view, UnitSystem unitType) {
        super(activity.getLayoutInflater().inflate(R.layout.popup_picker, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        NumberPicker picker = getContentView().findViewById(R.id.npValue);
        // Entry count is (max − min) / step + 1. For example, min 100, max 220 and step 5 give 25
        // entries: 100, 105, … 220.
        String[] labels = new String[(field.max - field.min) / field.step + 1];
        for (int i = 0; i < labels.length; i++) {
            // For SEX, index 0 is male and every other index is female.
            labels[i] = field == ProfileField.SEX ? activity.getString(i == 0 ? R.string.male : R.string.female)
                    : String.valueOf(field.min + i * field.step);
        }
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        // Without wrapping, scrolling stops at the first and last entries.
        picker.setWrapSelectorWheel(false);
        // currentValue becomes an index clamped into range. With min 100 and step 5, 172 gives 72
        // / 5 = 14 (value 170). 90 gives −10 / 5 = −2, which is raised to 0.
        picker.setValue(Math.max(0, Math.min(labels.length - 1, (currentValue - field.min) / field.step)));
        getContentView().findViewById(R.id.btnPickerOk).setOnClickListener(v -> {
            view.onPickerValueChanged(picker.getValue(), field);
            dismiss();
        });
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setOutsideTouchable(true);
    }
}
