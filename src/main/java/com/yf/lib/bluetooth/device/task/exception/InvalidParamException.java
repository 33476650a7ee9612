package com.yf.lib.bluetooth.device.task.exception;

/**
 * A command's payload is missing.
 */
public class InvalidParamException extends Exception {
}
