/*
 * Walks the advertisement's length-type-value structures once, in the private constructor, keeping
 * the complete local name or else the shortened one. A parcel holds only the raw bytes, and
 * CREATOR parses them again.
 */
package com.yf.lib.bluetooth.scan;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.charset.Charset;

/**
 * An advertisement record: length-type-value structures; the local name is type 0x09 (complete)
 * or 0x08 (shortened).
 */
public class ScanRecordParser implements Parcelable {

    private final byte[] record;
    private String name;

    private ScanRecordParser(byte[] record) {
        this.record = record;
        String shortName = null;
        for (int i = 0; i + 1 < record.length; ) {
            int length = record[i] & 0xFF;
            // Stops at a zero length, which ends the structures, or at one running past the
            // record; length 5 at index 28 of a 31-byte record would need index 33.
            if (length == 0 || i + 1 + length > record.length) {
                break;
            }
            int type = record[i + 1] & 0xFF;
            if (type == 0x09 || type == 0x08) {
                // The length byte counts the type byte too, so the name is length - 1 bytes
                // starting just after the type.
                String value = new String(record, i + 2, length - 1, Charset.forName("UTF-8"));
                if (type == 0x09) {
                    name = value;
                } else {
                    shortName = value;
                }
            }
            i += length + 1;
        }
        // The complete name wins wherever it appears; the shortened one is used only when none was
        // found.
        if (name == null) {
            name = shortName;
        }
    }

    public static ScanRecordParser parse(byte[] scanRecord) {
        // A null record parses as empty and gives a null name.
        return new ScanRecordParser(scanRecord == null ? new byte[0] : scanRecord);
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only the raw bytes are written; createFromParcel parses them again, so the name is
        // rebuilt rather than stored.
        parcel.writeByteArray(record);
    }

    public static final Creator<ScanRecordParser> CREATOR = new Creator<ScanRecordParser>() {
        @Override
        public ScanRecordParser createFromParcel(Parcel parcel) {
            return parse(parcel.createByteArray());
        }

        @Override
        public ScanRecordParser[] newArray(int size) {
            return new ScanRecordParser[size];
        }
    };
}
