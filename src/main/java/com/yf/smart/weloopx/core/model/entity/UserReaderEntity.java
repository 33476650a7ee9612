/*
 * Wraps the session strings and a UserAccountEntity: the string getters turn null into "", and the
 * profile getters forward to the account.
 */
package com.yf.smart.weloopx.core.model.entity;

import android.text.TextUtils;

import java.util.Calendar;

/** The logged-in user: session (id, access token), registration date and account. */
public class UserReaderEntity {
    private String userId = "";
    private String accessToken = "";
    private String registerDate = "";
    /**
     * The forwarding getters below dereference this field, so they need it non-null; it starts as
     * an empty account.
     */
    private UserAccountEntity userEntity = new UserAccountEntity();

    public String getUserId() {
        return userId == null ? "" : userId;
    }

    public String getAccessToken() {
        return accessToken == null ? "" : accessToken;
    }

    /** "yyyy-MM-dd", or "" until fetched. */
    public String getRegisterDate() {
        return registerDate == null ? "" : registerDate;
    }

    /**
     * A null stored here still reads back as "" through getRegisterDate.
     */
    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public UserAccountEntity getUserEntity() {
        return userEntity;
    }

    public void setUserEntity(UserAccountEntity userEntity) {
        this.userEntity = userEntity;
    }

    public int getStepValue() {
        return userEntity.getStepValue();
    }

    public int getStature() {
        return userEntity.getStature();
    }

    public int getWeight() {
        return userEntity.getWeight();
    }

    public int getSex() {
        return userEntity.getSex();
    }

    public int getUnit() {
        return userEntity.getUnit();
    }

    /** Years since the birth year; 0 without one. */
    public int getAgeInYear() {
        String year = userEntity.getBirthday();
        // isDigitsOnly accepts "", so the isEmpty test is what turns a missing year into 0. A
        // birth year of "1990" gives the current year minus 1990, ignoring month and day. A digit
        // string beyond int range would make parseInt throw.
        return TextUtils.isDigitsOnly(year == null ? "" : year) && !TextUtils.isEmpty(year)
                ? Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(year) : 0;
    }
}
