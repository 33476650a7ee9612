/*
 * Carries a user's account as plain fields. Most fields have a getter and a setter;
 * headPicAddress, the WeChat and QQ binding fields and unit have only getters, so nothing in this
 * class sets them. headPic is transient, so serialization leaves the file itself out, while
 * headPicAddress holds the avatar's location as text.
 */
package com.yf.smart.weloopx.core.model.entity;

import java.io.File;

/** A user's account as the server keeps it: phone, password hash, profile. */
public class UserAccountEntity {
    private String mobile;
    private String pwd;
    private String checkCode;
    /**
     * Both int types default to 0 when never set, and no setter limits their range.
     */
    private int userType;
    private int clientType;
    private String nickname;
    private int sex;
    private String birthday;
    private int stature;
    private int weight;
    /**
     * 0 until set; UserReaderEntity.getStepValue and its sibling getters read these profile values
     * straight through.
     */
    private int stepValue;
    private String headPicAddress;
    /** A new avatar to upload with the profile; not kept. */
    private transient File headPic;
    /** 1: bound to a WeChat / QQ account, whose nickname follows. */
    private int bindToWeChat;
    private String wxNickName;
    private int bindToQQ;
    private String qqNickName;
    /**
     * Stays 0 when never filled, which getUnit's comment counts as metric.
     */
    private int unit;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /** 0 male, 1 female. */
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        // No range check: any value other than 0 or 1 is stored as given.
        this.sex = sex;
    }

    /** The birth year, e.g. "1990". */
    public String getBirthday() {
        return birthday;
    }

    /**
     * Stored unchecked; UserReaderEntity.getAgeInYear only counts an all-digit, non-empty value
     * and gives 0 for anything else.
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /** Height in cm. */
    public int getStature() {
        return stature;
    }

    public void setStature(int stature) {
        // Height and weight are stored as whole numbers with no unit conversion; callers convert
        // for imperial display themselves.
        this.stature = stature;
    }

    /** Weight in kg. */
    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /** Daily step goal. */
    public int getStepValue() {
        return stepValue;
    }

    public void setStepValue(int stepValue) {
        this.stepValue = stepValue;
    }

    /** The avatar's URL at the server. */
    public String getHeadPicAddress() {
        return headPicAddress;
    }

    public File getHeadPic() {
        return headPic;
    }

    /**
     * Setting a file leaves headPicAddress unchanged; the two fields are independent.
     */
    public void setHeadPic(File headPic) {
        this.headPic = headPic;
    }

    public int getBindToWeChat() {
        return bindToWeChat;
    }

    public String getWxNickName() {
        return wxNickName;
    }

    public int getBindToQQ() {
        return bindToQQ;
    }

    public String getQqNickName() {
        return qqNickName;
    }

    /** Unit system: 0 metric, 1 imperial. */
    public int getUnit() {
        return unit;
    }
}
