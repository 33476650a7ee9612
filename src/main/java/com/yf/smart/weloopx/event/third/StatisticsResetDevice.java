package com.yf.smart.weloopx.event.third;

/** The user reset the watch. */
public class StatisticsResetDevice {
}
