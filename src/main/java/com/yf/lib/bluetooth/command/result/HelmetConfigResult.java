/*
 * Immutable result with three helmet settings kept as raw integers: the taillight mode, the
 * speaker value and the language id. All are fixed at construction, and toString prints the three
 * together for logging.
 */
package com.yf.lib.bluetooth.command.result;

import com.yf.lib.bluetooth.command.CommandResult;

/**
 * Settings read back from a helmet.
 */
public class HelmetConfigResult implements CommandResult {

    private final int taillight;
    private final int speaker;
    private final int languageId;

    public HelmetConfigResult(int taillight, int speaker, int languageId) {
        this.taillight = taillight;
        this.speaker = speaker;
        this.languageId = languageId;
    }

    @Override
    public String toString() {
        return "HelmetConfigResult{taillight=" + taillight + ", speaker=" + speaker + ", languageId=" + languageId + '}';
    }
}
