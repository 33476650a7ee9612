package com.yf.lib.bluetooth.command.setting;

/**
 * Value of the schedule-reminder setting row; the screen that shows it reads no member yet.
 */
public class ReminderParams {
}
