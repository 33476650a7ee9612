/*
 * Holds a reminder whose two final fields are set once by the constructor, neither checked nor
 * parsed, and are only read afterwards.
 */
package com.yf.smart.weloopx.core.model.entity;

/** A schedule reminder: when ("yyyy-MM-dd HH:mm:ss") and what. */
public class ReminderEntity {
    private final String dateAndTime;
    private final String content;

    public ReminderEntity(String dateAndTime, String content) {
        this.dateAndTime = dateAndTime;
        this.content = content;
    }

    public String getDateAndTime() {
        return dateAndTime;
    }

    public String getContent() {
        return content;
    }
}
