package com.yf.lib.bluetooth.command.model;

/**
 * 设备语言; the ordinal is the language id the device stores.
 */
public enum LanguageType {
    /**
     * Declaration order is the device id, with english 0 and russian 10, so new languages go only
     * at the end.
     */
    english,
    simplifiedChinese,
    traditionalChinese,
    japanese,
    korean,
    german,
    french,
    spanish,
    italian,
    portuguese,
    russian;

    /**
     * The language with this id; an unknown id gives english.
     */
    public static LanguageType getType(int id) {
        // Out-of-range ids, such as -1 or 11, give english rather than throwing.
        return id >= 0 && id < values().length ? values()[id] : english;
    }
}
