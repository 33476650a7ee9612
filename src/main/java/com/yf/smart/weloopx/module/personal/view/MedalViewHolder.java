package com.yf.smart.weloopx.module.personal.view;

import android.view.View;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.PersonalDataEntity;

/** The medals line of the Me tab's header; a tap on it goes to the listener. */
public class MedalViewHolder {
    private final TextView medalView;

    public MedalViewHolder(View root) {
        medalView = root.findViewById(R.id.tvMedal);
    }

    /**
     * The listener is called only on a tap, not at bind. Rebinding replaces the earlier click
     * handler.
     */
    public void bind(PersonalDataEntity data, OnMedalClickListener listener) {
        medalView.setText(medalView.getResources().getString(R.string.me_medal_count, data.getMedal()));
        medalView.setOnClickListener(v -> listener.onMedalClick());
    }

    public interface OnMedalClickListener {
        void onMedalClick();
    }
}
