/*
 * Adds one int to the byte payload; value reads 0 until setValue is called.
 */
package com.yf.lib.bluetooth.command.params;

/**
 * 用于一个简单整型变量传输.
 */

public class IntParam extends DataParam {

    private int value;


    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

}
