package com.yf.smart.weloopx.module.device.module.setting.adapter;

/** A row's form: a switch, a switch with a message, a value to open, a plain action. */
public enum ItemViewType {
    /**
     * toggle and toggle_text take clicks only on the switch. more and text take them on the whole
     * row.
     */
    toggle,
    toggle_text,
    more,
    text
}
