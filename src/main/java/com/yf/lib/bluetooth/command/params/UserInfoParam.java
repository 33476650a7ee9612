/*
 * Mutable payload of the user's profile, built by chaining setters that each return this, for
 * example new UserInfoParam().setWeight(70).setHeight(175).setAge(30). Values are stored as given
 * with no range checks. Any field left unset stays 0, which for unitType means metric and for sex
 * means female, so an unfilled payload still reads as a valid profile.
 */
package com.yf.lib.bluetooth.command.params;

import com.yf.lib.bluetooth.command.CommandPayload;

/**
 * 用户资料: weight (kg), height (cm), age, step goal, unit type (0 metric) and sex (0 female).
 */
public class UserInfoParam implements CommandPayload {

    private int weight;
    private int height;
    private int age;
    private int stepGoal;
    private byte unitType;
    private byte sex;

    public UserInfoParam setWeight(int weight) {
        this.weight = weight;
        return this;
    }

    public UserInfoParam setHeight(int height) {
        this.height = height;
        return this;
    }

    public UserInfoParam setAge(int age) {
        this.age = age;
        return this;
    }

    public UserInfoParam setStepGoal(int stepGoal) {
        this.stepGoal = stepGoal;
        return this;
    }

    public UserInfoParam setUnitType(byte unitType) {
        this.unitType = unitType;
        return this;
    }

    public UserInfoParam setSex(byte sex) {
        this.sex = sex;
        return this;
    }

    public int getWeight() {
        return weight;
    }

    public int getHeight() {
        return height;
    }

    public int getAge() {
        return age;
    }

    public int getStepGoal() {
        return stepGoal;
    }

    public byte getUnitType() {
        return unitType;
    }

    public byte getSex() {
        return sex;
    }
}
