/*
 * Plain holder of two int counts, okHabitNum and signTotal, with no logic; both start at zero
 * until their setters run.
 */
package com.cytaro.silver.model;

public class BasicChart {
    private int okHabitNum;
    private int signTotal;

    public int getOkHabitNum() {
        return okHabitNum;
    }

    public void setOkHabitNum(int okHabitNum) {
        this.okHabitNum = okHabitNum;
    }

    public int getSignTotal() {
        return signTotal;
    }

    public void setSignTotal(int signTotal) {
        this.signTotal = signTotal;
    }
}
