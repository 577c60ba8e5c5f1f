/*
 * Models one habit as the server sends it and derives its sign-in figures from the list of signed
 * days. signList is the only source for the day count, the streak and whether today is signed, and
 * progress also divides by aimSignDay. The derived getters recompute on every call and cache
 * nothing, so a change to signList or aimSignDay shows at once. Util.canSignYesterday reads
 * startTime and signList to decide whether a missed day may still be signed.
 */
package com.cytaro.silver.model;

import com.cytaro.silver.widget.calendarview.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A habit with its signed days. totalDay, continueDays, signToday and progress are worked out
 * from signList, not sent by the server. The widget caches it through fastjson
 * (WidgetHabitUtil), so it stays a plain bean.
 */
public class Habit {
    public static final int HABIT_STATE_ING = 0;
    public static final int HABIT_STATE_DONE = 1;
    public static final int HABIT_STATE_FAIL = 2;
    public static final int HABIT_STATE_ABANDON = 3;

    private int habitId;
    private String name;
    /**
     * Epoch milliseconds: Util.canSignYesterday wraps it in a Date to find the day the habit
     * began.
     */
    private long startTime;
    private long endTime;
    private int state;
    private int rechargeId;
    private boolean rechargeSucceed;
    private boolean refund;
    private int depositTotal;
    private int todaySignAdd;
    private long limitStartTime;
    private long limitEndTime;
    private long lastSetLimitTime;
    private int backImage;
    private String habitIcon;
    private int aimSignDay;
    private int scopeSignDay;
    private long cardBackType;
    private String cardBackValue;
    /**
     * Starts empty rather than null, so the derived getters work on a new Habit; setSignList(null)
     * would make them throw NullPointerException.
     */
    private ArrayList<CalendarDay> signList = new ArrayList<>();

    public int getHabitId() {
        return habitId;
    }

    public void setHabitId(int habitId) {
        this.habitId = habitId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getRechargeId() {
        return rechargeId;
    }

    public void setRechargeId(int rechargeId) {
        this.rechargeId = rechargeId;
    }

    public boolean isRechargeSucceed() {
        return rechargeSucceed;
    }

    public void setRechargeSucceed(boolean rechargeSucceed) {
        this.rechargeSucceed = rechargeSucceed;
    }

    public boolean isRefund() {
        return refund;
    }

    public void setRefund(boolean refund) {
        this.refund = refund;
    }

    public int getDepositTotal() {
        return depositTotal;
    }

    public void setDepositTotal(int depositTotal) {
        this.depositTotal = depositTotal;
    }

    public int getTodaySignAdd() {
        return todaySignAdd;
    }

    public void setTodaySignAdd(int todaySignAdd) {
        this.todaySignAdd = todaySignAdd;
    }

    public long getLimitStartTime() {
        return limitStartTime;
    }

    public void setLimitStartTime(long limitStartTime) {
        this.limitStartTime = limitStartTime;
    }

    public long getLimitEndTime() {
        return limitEndTime;
    }

    public void setLimitEndTime(long limitEndTime) {
        this.limitEndTime = limitEndTime;
    }

    public long getLastSetLimitTime() {
        return lastSetLimitTime;
    }

    public void setLastSetLimitTime(long lastSetLimitTime) {
        this.lastSetLimitTime = lastSetLimitTime;
    }

    public int getBackImage() {
        return backImage;
    }

    public void setBackImage(int backImage) {
        this.backImage = backImage;
    }

    public String getHabitIcon() {
        return habitIcon;
    }

    public void setHabitIcon(String habitIcon) {
        this.habitIcon = habitIcon;
    }

    public int getAimSignDay() {
        return aimSignDay;
    }

    public void setAimSignDay(int aimSignDay) {
        this.aimSignDay = aimSignDay;
    }

    public int getScopeSignDay() {
        return scopeSignDay;
    }

    public void setScopeSignDay(int scopeSignDay) {
        this.scopeSignDay = scopeSignDay;
    }

    public long getCardBackType() {
        return cardBackType;
    }

    public void setCardBackType(long cardBackType) {
        this.cardBackType = cardBackType;
    }

    public String getCardBackValue() {
        return cardBackValue;
    }

    public void setCardBackValue(String cardBackValue) {
        this.cardBackValue = cardBackValue;
    }

    /**
     * Returns the live list, not a copy, so adding a day through it changes getTotalDay,
     * isSignToday and getContinueDays at once.
     */
    public ArrayList<CalendarDay> getSignList() {
        return signList;
    }

    public void setSignList(ArrayList<CalendarDay> signList) {
        this.signList = signList;
    }

    /**
     * 已打卡天数
     */
    public int getTotalDay() {
        // Counts entries, so a day listed twice is counted twice.
        return signList.size();
    }

    public boolean isSignToday() {
        // contains compares with CalendarDay.equals, so a match needs an entry equal to the object
        // CalendarDay.today() returns.
        return signList.contains(CalendarDay.today());
    }

    /**
     * Days signed in a row, ending today, or ending yesterday while today is not signed yet.
     */
    public int getContinueDays() {
        Calendar calendar = Calendar.getInstance();
        // Starting from yesterday when today is unsigned keeps the streak alive until the day
        // ends. For example, if yesterday and the day before are signed but today is not, the loop
        // finds yesterday (1) and the day before (2), then stops at the first missing day and
        // returns 2. An empty list gives 0.
        if (!isSignToday()) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        int days = 0;
        // Steps back one day per pass and stops at the first day not in the list.
        while (signList.contains(CalendarDay.from(calendar))) {
            days++;
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        return days;
    }

    /**
     * Percentage 0-100 of the aim reached, e.g. 7 of 21 days gives 33.3.
     */
    public float getProgress() {
        // Guards the division: with aimSignDay 0, float division gives NaN when no day is signed,
        // and Math.min would return it as is.
        if (aimSignDay <= 0) {
            return 0;
        }
        // The clamp caps overshoot: 30 signed days against a 21-day aim gives 142.9, which is
        // returned as 100.
        return Math.min(100f, getTotalDay() * 100f / aimSignDay);
    }
}
