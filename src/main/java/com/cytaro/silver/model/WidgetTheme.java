/*
 * A plain mutable holder for widget appearance settings: a background colour and background URL,
 * two circle values, a number colour and a habit-name colour, all kept as ints except the URL. The
 * fields are private and are read and written only through the paired getters and setters.
 */
package com.cytaro.silver.model;

public class WidgetTheme {
    private int backColor;
    private String backUrl;
    private int noneCircle;
    private int okCircle;
    private int numberColor;
    private int habitNameColor;

    public int getBackColor() {
        return backColor;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public int getNoneCircle() {
        return noneCircle;
    }

    public void setNoneCircle(int noneCircle) {
        this.noneCircle = noneCircle;
    }

    public int getOkCircle() {
        return okCircle;
    }

    public void setOkCircle(int okCircle) {
        this.okCircle = okCircle;
    }

    public int getNumberColor() {
        return numberColor;
    }

    public void setNumberColor(int numberColor) {
        this.numberColor = numberColor;
    }

    public int getHabitNameColor() {
        return habitNameColor;
    }

    public void setHabitNameColor(int habitNameColor) {
        this.habitNameColor = habitNameColor;
    }
}
