package com.yf.smart.weloopx.core.model.entity;

/** The Me tab's data as the server keeps it: nickname, medals earned and the personal bests. */
public class PersonalDataEntity {
    private String nickname;
    /**
     * A count of medals, not a list; like the bests below, it reads 0 whenever it is not filled.
     */
    private int medal;
    /** Most steps in a day. */
    private int bestSteps;
    /** Longest distance of one sport, in metres. */
    private int bestDistance;
    /** Longest sport, in seconds. */
    private int bestDuration;
    /** Most calories of one sport, in kcal. */
    private int bestCalorie;

    public String getNickname() {
        return nickname;
    }

    public int getMedal() {
        return medal;
    }

    public int getBestSteps() {
        return bestSteps;
    }

    public int getBestDistance() {
        return bestDistance;
    }

    public int getBestDuration() {
        return bestDuration;
    }

    public int getBestCalorie() {
        return bestCalorie;
    }
}
