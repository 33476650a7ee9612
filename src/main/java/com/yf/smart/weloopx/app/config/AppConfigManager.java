package com.yf.smart.weloopx.app.config;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.device.model.DeviceType;

import java.util.Arrays;
import java.util.List;

/**
 * The app's configuration as screens read it: the release type sent with firmware requests
 * (0 release; the others test releases, chosen through the hidden picker) and the device filter.
 */
public class AppConfigManager {
    private static final AppConfigManager INSTANCE = new AppConfigManager();

    public static AppConfigManager getInstance() {
        return INSTANCE;
    }

    public int getReleaseType() {
        return AppConfig.getInstance().getReleaseType();
    }

    /** The kinds of watch offered when pairing. */
    public List<DeviceType> getDeviceTypes() {
        // Every DeviceType in declaration order. Arrays.asList gives a fixed-size list, so callers
        // cannot add to it or remove from it.
        return Arrays.asList(DeviceType.values());
    }

    /** The device filter flag that AppConfig.setDeviceFilterEnabled sets. */
    public boolean isFilterEnabled() {
        return AppConfig.getInstance().isDeviceFilterEnabled();
    }

    /**
     * on_show_spinner puts the release-type picker at the top of root; any other effect does so
     * only while the chosen release type differs from value.
     */
    public void applyEffect(ViewEffect effect, int value, View root) {
        // Only a ViewGroup can hold the picker, and one already there, found by its id, is not
        // added again.
        if (!(root instanceof ViewGroup) || root.findViewById(R.id.release_type_spinner) != null) {
            return;
        }
        // For example, activity_login_new with value 0 shows the picker only while a release type
        // other than 0 is saved.
        if (effect != ViewEffect.on_show_spinner && getReleaseType() == value) {
            return;
        }
        Spinner spinner = new Spinner(root.getContext());
        spinner.setId(R.id.release_type_spinner);
        spinner.setAdapter(ArrayAdapter.createFromResource(root.getContext(), R.array.release_types,
                android.R.layout.simple_spinner_dropdown_item));
        // Opens on the saved type, which is the item's index in R.array.release_types.
        spinner.setSelection(getReleaseType());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is saved as the type, so the array's order fixes the numbers that
                // are sent.
                AppConfig.getInstance().setReleaseType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ((ViewGroup) root).addView(spinner, 0);
    }
}
