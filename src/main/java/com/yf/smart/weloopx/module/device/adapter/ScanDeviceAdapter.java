/*
 * Collects scan results for a list view and drops any result whose address is already listed, so
 * repeated advertisements of one watch give one row. clearDevices empties the list, for example
 * before a new scan. Each row shows the name and, on a second line, the address, and its tag holds
 * a ViewHolder with the scan result for the click handler.
 */
package com.yf.smart.weloopx.module.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yf.lib.bluetooth.scan.DeviceScanResult;
import com.yf.smart.weloopx.R;

import java.util.ArrayList;
import java.util.List;

/** The watches found by a scan, one row per address, with name and address. */
public class ScanDeviceAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Final, so the list object is not replaced; addDevice and clearDevices change only its
     * contents.
     */
    private final List<DeviceScanResult> devices = new ArrayList<>();

    public ScanDeviceAdapter(Context context) {
        this.context = context;
    }

    public void addDevice(DeviceScanResult device) {
        // A linear search on the address keeps the first result seen. A later result for the same
        // address is ignored, even if its name differs.
        for (DeviceScanResult listed : devices) {
            if (listed.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        devices.add(device);
        // The view is notified only when a row was actually added.
        notifyDataSetChanged();
    }

    public void clearDevices() {
        devices.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TextView row = (TextView) (view != null ? view
                : LayoutInflater.from(context).inflate(R.layout.item_scan_device, parent, false));
        ViewHolder holder = new ViewHolder();
        holder.scanResult = devices.get(position);
        row.setTag(holder);
        // The name goes on the first line and the address on the second line of the same TextView.
        row.setText(holder.scanResult.getName() + "\n" + holder.scanResult.getAddress());
        return row;
    }

    public static class ViewHolder {
        public DeviceScanResult scanResult;
    }
}
