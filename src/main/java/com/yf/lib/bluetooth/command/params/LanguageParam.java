/*
 * Immutable payload holding the language to apply on the device; toString logs it as
 * LanguageParam{name} using the enum constant's name.
 */
package com.yf.lib.bluetooth.command.params;

import com.yf.lib.bluetooth.command.CommandPayload;
import com.yf.lib.bluetooth.command.model.LanguageType;

public class LanguageParam implements CommandPayload {

    private final LanguageType language;

    public LanguageParam(LanguageType language) {
        this.language = language;
    }

    public LanguageType getLanguage() {
        return language;
    }

    @Override
    public String toString() {
        return "LanguageParam{" + language + '}';
    }
}
