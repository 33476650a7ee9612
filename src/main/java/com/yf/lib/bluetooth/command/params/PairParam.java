/*
 * Immutable payload pairing one PairKey with one PairValue. Both are fixed in the constructor, and
 * nulls are accepted without checks.
 */
package com.yf.lib.bluetooth.command.params;

import com.yf.lib.bluetooth.command.CommandPayload;
import com.yf.lib.bluetooth.command.entity.PairKey;
import com.yf.lib.bluetooth.command.entity.PairValue;

/**
 *  用于简单二元配置
 */
public class PairParam implements CommandPayload {

    private final PairKey first;

    private final PairValue second;

    public PairParam(PairKey first, PairValue second) {
        this.first = first;
        this.second = second;
    }

    public PairKey getFirst() {
        return first;
    }

    public PairValue getSecond() {
        return second;
    }
}
