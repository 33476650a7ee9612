package com.yf.smart.weloopx.core.model.entity;

/** The day the user registered, "yyyy-MM-dd". */
public class RegisterDateEntity {
    /**
     * Null until filled; UserReaderEntity's getter turns a missing date into an empty string.
     */
    private String registerDate;

    public String getRegisterDate() {
        return registerDate;
    }
}
