/*
 * Pairs an exp total with a usedExp amount; as a bean with no logic, nothing here keeps usedExp
 * within exp.
 */
package com.cytaro.silver.model;

public class UsedExp {
    private int exp;
    private int usedExp;

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public int getUsedExp() {
        return usedExp;
    }

    public void setUsedExp(int usedExp) {
        this.usedExp = usedExp;
    }
}
