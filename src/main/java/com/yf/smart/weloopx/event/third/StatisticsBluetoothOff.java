package com.yf.smart.weloopx.event.third;

/** Bluetooth was switched off. */
public class StatisticsBluetoothOff {
}
