/*
 * Lists the device types from the app configuration. When one is tapped, it posts a
 * ReplaceFragmentEvent carrying that type's name() so a listener can swap in the matching screen.
 */
package com.yf.smart.weloopx.module.device.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yf.lib.event.EventCenter;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.app.config.AppConfigManager;
import com.yf.smart.weloopx.event.ReplaceFragmentEvent;
import com.yf.smart.weloopx.module.device.adapter.DeviceTypeAdapter;
import com.yf.smart.weloopx.module.device.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class SelectDeviceTypeFragment extends BaseFragment {

    private ListView deviceTypeList;
    private DeviceTypeAdapter adapter;
    /**
     * Replaced in onCreateView by the configured list; the initial empty list is only a default.
     */
    private List<DeviceType> deviceTypes = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root view's layout parameters from XML are not resolved
        // against a container.
        View root = inflater.inflate(R.layout.fragment_select_device_type, null);
        deviceTypeList = root.findViewById(R.id.lvDeviceType);
        adapter = new DeviceTypeAdapter(getActivity());
        deviceTypes = AppConfigManager.getInstance().getDeviceTypes();
        adapter.setData(deviceTypes);
        deviceTypeList.setAdapter(adapter);

        deviceTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The type comes from the view holder in the row's tag, not from the position. A
                // row without a holder tag is ignored.
                DeviceTypeAdapter.DeviceTypeViewHolder holder = (DeviceTypeAdapter.DeviceTypeViewHolder) view.getTag();
                if (null != holder) {
                    DeviceType type = holder.deviceType;
                    EventCenter.getInstance().post(new ReplaceFragmentEvent(type.name()));
                }
            }
        });
        return root;
    }
}
