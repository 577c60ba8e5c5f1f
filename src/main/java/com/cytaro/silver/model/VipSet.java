/*
 * A plain mutable holder for one price option: the current price, whether it is on sale, the price
 * before the sale, a month count and a unit string. The fields are public and also have
 * getter/setter pairs, so callers can use either style.
 */
package com.cytaro.silver.model;

public class VipSet {
    public float price;
    public boolean isSale;
    public float saleBeforePrice;
    public int monNum;
    public String unit;

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public boolean isSale() {
        return isSale;
    }

    public void setSale(boolean sale) {
        isSale = sale;
    }

    public float getSaleBeforePrice() {
        return saleBeforePrice;
    }

    public void setSaleBeforePrice(float saleBeforePrice) {
        this.saleBeforePrice = saleBeforePrice;
    }

    public int getMonNum() {
        return monNum;
    }

    public void setMonNum(int monNum) {
        this.monNum = monNum;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
