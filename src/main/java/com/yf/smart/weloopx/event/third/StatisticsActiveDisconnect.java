package com.yf.smart.weloopx.event.third;

/** The user disconnected the watch. */
public class StatisticsActiveDisconnect {
}
