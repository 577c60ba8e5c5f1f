/*
 * Describes a VIP sale: an activate flag, a start and end time, and the texts shown around it
 * (saleText, leftSubText, rightSubText, rightUnit). It is a plain bean, and all values come in
 * through setters.
 */
package com.cytaro.silver.model;

public class VipSale {
    /**
     * isActivate returns only this flag and does not check it against startTime and endTime, so a
     * sale outside its window can still read as active.
     */
    private boolean activate;
    private long startTime;
    private long endTime;
    private String saleText;
    private String leftSubText;
    private String rightSubText;
    private String rightUnit;

    public boolean isActivate() {
        return activate;
    }

    public void setActivate(boolean activate) {
        this.activate = activate;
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

    public String getSaleText() {
        return saleText;
    }

    public void setSaleText(String saleText) {
        this.saleText = saleText;
    }

    public void setLeftSubText(String leftSubText) {
        this.leftSubText = leftSubText;
    }

    public String getRightSubText() {
        return rightSubText;
    }

    public void setRightSubText(String rightSubText) {
        this.rightSubText = rightSubText;
    }

    public String getRightUnit() {
        return rightUnit;
    }

    public void setRightUnit(String rightUnit) {
        this.rightUnit = rightUnit;
    }
}
