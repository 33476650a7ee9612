package com.yf.smart.weloopx.core.model.entity.statistics;

import java.util.List;

/** The server's statistics of one period, from its first date at its level. */
public class StatisticsEntity {
    private String firstDate;
    private int dateLevel;
    /**
     * The lists and motionDetailEntity stay null until filled; nothing here replaces them with
     * empty ones.
     */
    private List<MotionItemEntity> motionItemList;
    private MotionDetail motionDetailEntity;
    private List<Integer> scoreDetail;

    /** The totals of the period and the chart's highest value. */
    public static class MotionDetail {
        private int maxHighValue;
        private int reachDays;
        private int dailySteps;
        private int dailyCalorie;
        private int sportCount;
        private int sportDuration;
        private int sportCalorie;

        public int getMaxHighValue() { return maxHighValue; }
        /** Days whose steps reach the user's step goal. */
        public int getReachDays() { return reachDays; }
        /** The period's steps per day, on average. */
        public int getDailySteps() { return dailySteps; }
        public int getDailyCalorie() { return dailyCalorie; }
        public int getSportCount() { return sportCount; }
        public int getSportDuration() { return sportDuration; }
        public int getSportCalorie() { return sportCalorie; }
    }

    public String getFirstDate() { return firstDate; }
    public int getDateLevel() { return dateLevel; }
    /**
     * Hands out the stored list itself, so a change made through it is seen by every holder.
     */
    public List<MotionItemEntity> getMotionItemList() { return motionItemList; }
    public MotionDetail getMotionDetailEntity() { return motionDetailEntity; }
    public List<Integer> getScoreDetail() { return scoreDetail; }
}
