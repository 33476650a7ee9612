package com.yf.lib.bluetooth.command.entity;

/**
 * Camera remote operation sent by the watch.
 */
public enum PairKey {
    takePhoto,
    recordVideo,
    exit
}
