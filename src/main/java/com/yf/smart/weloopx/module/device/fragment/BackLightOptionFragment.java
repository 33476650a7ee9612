/*
 * Shows a bottom list of three backlight modes (on, night, off) and sends the one the user picks
 * to the device through BackLightPresenter. onAttach builds the localized labels, then creates and
 * initializes the presenter and reads the current mode. If no mode comes back it closes the
 * dialog; otherwise it records the mode's index. createContentView then binds the list to the
 * labels. A tap shows a progress dialog and passes the mode to the presenter, whose onSyncSuccess
 * or onSyncFail callback dismisses the progress and reports the result, closing the dialog only on
 * success.
 */
package com.yf.smart.weloopx.module.device.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.lib.bluetooth.command.entity.BackLightLevel;
import com.yf.lib.util.TimeFormatUtil;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.net.result.ForecastWeatherResult;
import com.yf.smart.weloopx.module.base.widget.DialogHelper;
import com.yf.smart.weloopx.module.device.presenter.BackLightPresenter;
import com.yf.smart.weloopx.module.device.presenter.BackLightView;

/**
 * 背光设置
 */
public class BackLightOptionFragment extends OptionDialogFragment implements BackLightView {

    private BackLightPresenter presenter;

    /**
     * The order must match stateNames: index 0 is on, 1 is night and 2 is off. List taps and
     * indexOfState both map through this order.
     */
    private final BackLightLevel[] stateValues = new BackLightLevel[]{
            BackLightLevel.on,
            BackLightLevel.night,
            BackLightLevel.off
    };

    /**
     * Empty until onAttach fills it, so an adapter that read it earlier would report zero rows.
     * updateNightTime may later replace index 1 with a city-specific label.
     */
    private String[] stateNames = new String[0];

    public static void show(FragmentManager fm) {
        DialogHelper.show(new BackLightOptionFragment(), fm, "back_light");
    }

    @Override
    public View createContentView() {
        // This layout replaces the base title bar and its guard. A tap on the row of the mode
        // already in use is therefore sent to the presenter again.
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.select_option_bottom, null);
        optionList = contentView.findViewById(R.id.option_list);
        optionList.setAdapter(new BackLightAdapter());
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showProgress(getString(R.string.synchronizing));
                // position is used directly as an index into stateValues, which works because the
                // adapter lists stateNames in the same order.
                presenter.setBackLightMode(stateValues[position]);
            }
        });

        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Resource strings need an attached context, so the labels are built here rather than in
        // the field initializer.
        stateNames = new String[]{
                getResources().getString(R.string.state_on),
                getResources().getString(R.string.state_nite),
                getResources().getString(R.string.state_off)
        };

        // The presenter must be attached and initialized before getBackLightMode is read below.
        presenter = new BackLightPresenter();
        presenter.attachView(this);
        presenter.init();


        setSourceTag("back_light");

        BackLightLevel state = presenter.getBackLightMode();

        if (state == null) {
            close();
        } else {
            setSelectedIndex(indexOfState(state));
        }
    }

    @Override
    protected void goBack() {
        super.goBack();
    }

    @Override
    public void updateNightTime(ForecastWeatherResult wr) {
        String cityName = wr.getCityName();
        int timeZoneOffset = presenter.getTimeOffset();

        // The night row is relabeled only when the presenter reports auto night as enabled. Both
        // times are formatted as HH:mm with the presenter's time offset. Sunset comes first
        // because the range runs from evening to morning, for example city + night_time text +
        // "(19:02-06:15)". If any of the three parts is empty, the old label stays.
        if (presenter.isAutoNightEnabled()) {
            String sunrise = TimeFormatUtil.formatWithOffset(wr.getSunrise(), timeZoneOffset, "HH:mm");
            String sunset = TimeFormatUtil.formatWithOffset(wr.getSunset(), -timeZoneOffset, "HH:mm");

            if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(sunrise) && !TextUtils.isEmpty(sunset)) {
                stateNames[1] = cityName + getString(R.string.night_time) + "(" + sunset + "-" + sunrise + ")";
            }
        }
    }

    @Override
    public void onSyncSuccess() {
        dismissProgress();
        showToast(R.string.sync_success);
        // Closing only on success keeps the dialog open after onSyncFail, so the user can pick
        // again.
        close();
    }

    @Override
    public void onSyncFail() {
        dismissProgress();
        showToast(R.string.sync_fail);
    }

    @Override
    public void onDialogResult(String tag, boolean value) {

    }

    private class BackLightAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return stateNames.length;
        }

        @Override
        public Object getItem(int position) {
            return stateNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.select_item, parent, false);
            }
            TextView textView = (TextView)convertView;
            textView.setText(stateNames[position]);
            // The last row, off, is drawn in the muted item_txt_msg color and the others in black.
            // With three labels, only position 2 gets the muted color.
            textView.setTextColor(getResources().getColor(position == stateNames.length - 1 ? R.color.item_txt_msg : R.color.black));
            return convertView;
        }
    }

    /**
     * Linear identity search over the three enum constants. A state that matches none falls back
     * to 0, the on row.
     */
    private int indexOfState(BackLightLevel state) {
        for (int i = 0; i < stateValues.length; i++) {
            if (stateValues[i] == state) {
                return i;
            }
        }

        return 0;
    }
}
