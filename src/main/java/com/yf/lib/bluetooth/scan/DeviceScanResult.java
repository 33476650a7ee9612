/*
 * Holds one device sighting from a scan: the device, its signal strength, the time and the parsed
 * advertisement, and carries them across a Parcel. getName prefers the name in the advertisement
 * over the device's own. Equality and hashing follow the device alone, so repeated sightings of
 * one device collapse to one entry in sets and maps.
 */
package com.yf.lib.bluetooth.scan;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 扫描到的设备信息
 */
public class DeviceScanResult implements Parcelable {

    public final BluetoothDevice device;
    public int rssi;
    public long timestamp;
    public ScanRecordParser scanRecord;

    // local
    private String cachedName;

    public DeviceScanResult(BluetoothDevice device, int rssi, long timestamp, ScanRecordParser scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.timestamp = timestamp;
        this.scanRecord = scanRecord;
    }

    /**
     * Checks, in order, the cached name, the advertisement name and device.getName, and caches
     * what it finds. The cache is not written to the Parcel, so a copy rebuilt by CREATOR looks
     * the name up again. If every source is empty it returns "" and the next call searches again.
     */
    public String getName() {
        if (!TextUtils.isEmpty(cachedName)) {
            return cachedName;
        }

        if (scanRecord != null) {
            cachedName = scanRecord.getName();
        }
        if (!TextUtils.isEmpty(cachedName)) {
            return cachedName;
        }

        cachedName = device.getName();
        if (!TextUtils.isEmpty(cachedName)) {
            return cachedName;
        }

        return "";
    }

    public String getAddress() {
        return device.getAddress();
    }

    /** Results of one device (one address) are equal, whatever their names. */
    @Override
    public boolean equals(Object object) {
        if (object instanceof DeviceScanResult) {
            return device.equals(((DeviceScanResult) object).device);
        }
        return false;
    }

    /**
     * Matches equals, so two results for one device land in the same hash bucket.
     */
    @Override
    public int hashCode() {
        return device.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match createFromParcel: device, rssi, timestamp, scanRecord.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(device, i);
        parcel.writeInt(rssi);
        parcel.writeLong(timestamp);
        parcel.writeParcelable(scanRecord, i);
    }

    public static final Creator<DeviceScanResult> CREATOR = new Creator<DeviceScanResult>() {
        // 读取Parcel里面数据.
        @Override
        public DeviceScanResult createFromParcel(Parcel p) {
            BluetoothDevice device = p.readParcelable(BluetoothDevice.class.getClassLoader());
            int rssi = p.readInt();
            long timestamp = p.readLong();
            ScanRecordParser scanRecord = p.readParcelable(ScanRecordParser.class.getClassLoader());
            return new DeviceScanResult(device, rssi, timestamp, scanRecord);
        }

        // 创建指定大小的数组.
        @Override
        public DeviceScanResult[] newArray(int size) {
            return new DeviceScanResult[size];
        }
    };
}
