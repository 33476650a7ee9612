package com.yf.smart.weloopx.core.model.entity.address;

/** A city the weather can be had for, with its province. */
public class ChinaCityEntity {
    private String name;
    private String province;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + " (" + province + ")";
    }
}
