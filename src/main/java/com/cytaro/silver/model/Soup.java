/*
 * Carries one content item for display: who posted it (userId, userName, head), when (createTime),
 * what it shows (title, subTitle, image) and where it links (url). It also holds a type code, a pv
 * count and sort and show values. It is a plain bean with no logic, and every field is filled
 * through its setter.
 */
package com.cytaro.silver.model;

public class Soup {
    private int soupId;
    private int userId;
    private String userName;
    private String head;
    private long createTime;
    private String title;
    private String subTitle;
    private String image;
    private String url;
    /**
     * A bare int code; this class defines no constants for its values.
     */
    private int type;
    /**
     * Returned as stored; nothing here counts or increments it.
     */
    private int pv;
    private int sortId;
    private boolean show;

    public int getSoupId() {
        return soupId;
    }

    public void setSoupId(int soupId) {
        this.soupId = soupId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
