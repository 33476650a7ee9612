package com.yf.smart.weloopx.core.model.entity.address;

/** A city the weather can be had for, with its province and position. */
public class ChinaCityEntity {
    private String name;
    private String province;
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        // Name "A" in province "B" gives "A (B)"; an unset part prints as "null".
        return name + " (" + province + ")";
    }
}
