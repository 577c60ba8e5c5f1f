/*
 * Plain holder pairing a text label with a float value; nothing checks either field, and they
 * start as null and zero.
 */
package com.cytaro.silver.model;

public class ChartPoint {
    private String label;
    private float value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
