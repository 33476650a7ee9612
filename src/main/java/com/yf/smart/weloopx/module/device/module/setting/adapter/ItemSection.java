package com.yf.smart.weloopx.module.device.module.setting.adapter;

/** The group of the settings list a row belongs to; groups are set apart by a wider divider. */
public enum ItemSection {
    /**
     * Only whether neighbouring rows differ matters to the divider, not the order of these values.
     */
    first,
    second,
    third
}
