/*
 * Carries one feature note: an id, two text fields and a like count, held in a bean with no logic
 * and read and written only through its accessors.
 */
package com.cytaro.silver.model;

public class NewFeature {
    private int id;
    private String featureText;
    private String featureText2;
    private int likeNum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFeatureText() {
        return featureText;
    }

    public void setFeatureText(String featureText) {
        this.featureText = featureText;
    }

    public void setFeatureText2(String featureText2) {
        this.featureText2 = featureText2;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }
}
