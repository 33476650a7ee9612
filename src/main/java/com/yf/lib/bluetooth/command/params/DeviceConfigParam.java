/*
 * Mutable holder for the settings sent in one go when a device is set up, covering body data,
 * feature switches, screen and vibration choices, the anti-disturb period and regional formats.
 * Callers fill it through void setters before sending, and the command code reads the same values
 * back through the getters. Values are stored as given with no range checks. Fields left unset
 * keep Java defaults (0, false or null), except color and unitSystem, which start at
 * ThemeColor.defaultColor and UnitSystem.metricSystem.
 */
package com.yf.lib.bluetooth.command.params;

import com.yf.lib.bluetooth.command.CommandPayload;
import com.yf.lib.bluetooth.command.common.UnitSystem;
import com.yf.lib.bluetooth.command.model.ThemeColor;

/**
 * 设备初始化参数: the user's body data and the display settings sent when a device is configured.
 */
public class DeviceConfigParam implements CommandPayload {

    private int weight;
    private int stature;
    private int stepTarget;
    private int age;
    private byte sex;
    private boolean trackEnable;
    private boolean weatherEnable;
    /**
     * Starts at defaultColor, so a config whose color was never set still names a color rather
     * than null.
     */
    private ThemeColor color = ThemeColor.defaultColor;
    private byte lightDuration;
    private byte vibrateLevel;
    /**
     * Stays null until setAntiDisturb is called, since nothing here builds a default period, so
     * readers of getAntiDisturb must allow for null.
     */
    private AntiDisturbParam antiDisturb;
    private byte timeFormat;
    /**
     * Starts at metric, so an unconfigured payload still names a unit system.
     */
    private UnitSystem unitSystem = UnitSystem.metricSystem;
    /**
     * Raw language id byte; LanguageType.getType turns such an id back into a language and gives
     * english for any id outside 0..10.
     */
    private byte language;
    private byte displayOption;

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setStature(int stature) {
        this.stature = stature;
    }

    public void setStepTarget(int stepTarget) {
        this.stepTarget = stepTarget;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setSex(byte sex) {
        this.sex = sex;
    }

    public void setTrackEnable(boolean trackEnable) {
        this.trackEnable = trackEnable;
    }

    public void setWeatherEnable(boolean weatherEnable) {
        this.weatherEnable = weatherEnable;
    }

    public void setColor(ThemeColor color) {
        this.color = color;
    }

    public void setLightDuration(byte lightDuration) {
        this.lightDuration = lightDuration;
    }

    public void setVibrateLevel(byte vibrateLevel) {
        this.vibrateLevel = vibrateLevel;
    }

    /**
     * Keeps a reference to the caller's object, so later changes to that AntiDisturbParam also
     * show up in this config.
     */
    public void setAntiDisturb(AntiDisturbParam antiDisturb) {
        this.antiDisturb = antiDisturb;
    }

    public void setTimeFormat(byte timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setUnitSystem(UnitSystem unitSystem) {
        this.unitSystem = unitSystem;
    }

    public void setLanguage(byte language) {
        this.language = language;
    }

    public byte getLanguage() {
        return language;
    }

    public void setDisplayOption(byte displayOption) {
        this.displayOption = displayOption;
    }

    public int getWeight() {
        return weight;
    }

    public int getStature() {
        return stature;
    }

    public int getStepTarget() {
        return stepTarget;
    }

    public int getAge() {
        return age;
    }

    public byte getSex() {
        return sex;
    }

    public boolean isTrackEnable() {
        return trackEnable;
    }

    public boolean isWeatherEnable() {
        return weatherEnable;
    }

    public ThemeColor getColor() {
        return color;
    }

    public byte getLightDuration() {
        return lightDuration;
    }

    public byte getVibrateLevel() {
        return vibrateLevel;
    }

    public AntiDisturbParam getAntiDisturb() {
        return antiDisturb;
    }

    public byte getTimeFormat() {
        return timeFormat;
    }

    public UnitSystem getUnitSystem() {
        return unitSystem;
    }

    public byte getDisplayOption() {
        return displayOption;
    }

    @Override
    public String toString() {
        // Prints only the body data, unit, language, time format and anti-disturb period, so the
        // switches, color, backlight, vibration and display option never appear in logs; a null
        // antiDisturb prints as null.
        return "DeviceConfigParam{weight=" + weight + ", stature=" + stature + ", stepTarget=" + stepTarget
                + ", age=" + age + ", sex=" + sex + ", unit=" + unitSystem + ", language=" + language
                + ", timeFormat=" + timeFormat + ", antiDisturb=" + antiDisturb + '}';
    }
}
