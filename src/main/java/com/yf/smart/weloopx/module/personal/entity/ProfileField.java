package com.yf.smart.weloopx.module.personal.entity;

import java.util.Calendar;

/**
 * The profile fields a picker edits, with the values it offers: min, min + step, ... max. A
 * picker reports the offset of the value chosen (0 = min); sex is 0 male, 1 female.
 */
public enum ProfileField {
    SEX(0, 1, 1),
    /**
     * The max is the year at the time the enum class loads, not at each read.
     */
    BIRTH(1900, Calendar.getInstance().get(Calendar.YEAR), 1),
    HEIGHT(50, 250, 1),
    WEIGHT(10, 250, 1),
    /**
     * This offers 1000, 2000 … 50000, which is 50 values; offset 3 means 4000.
     */
    GOAL(1000, 50000, 1000);

    public final int min;
    public final int max;
    public final int step;

    ProfileField(int min, int max, int step) {
        this.min = min;
        this.max = max;
        this.step = step;
    }
}
