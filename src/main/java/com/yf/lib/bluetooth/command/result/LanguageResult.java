/*
 * Immutable result reporting the language the device is using, as one LanguageType fixed at
 * construction and returned unchanged.
 */
package com.yf.lib.bluetooth.command.result;

import com.yf.lib.bluetooth.command.CommandResult;
import com.yf.lib.bluetooth.command.model.LanguageType;

public class LanguageResult implements CommandResult {

    private final LanguageType language;

    public LanguageResult(LanguageType language) {
        this.language = language;
    }

    public LanguageType getLanguage() {
        return language;
    }
}
