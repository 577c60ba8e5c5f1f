/*
 * Holds a user account: identity (userId, deviceId, weChatId, phoneNumber, userAccount), display
 * data (userName, head), a token, VIP state, and experience with level. Every field is independent
 * and no getter computes from another field. Related values stay consistent only if callers set
 * them together.
 */
package com.cytaro.silver.model;

public class User {
    private int userId;
    /**
     * A string of the same kind Util.getDeviceId returns, the Settings.Secure ANDROID_ID.
     */
    private String deviceId;
    private String deviceType;
    private long createTime;
    private String weChatId;
    private String userName;
    private String head;
    /**
     * isVip returns only the stored flag; nothing here compares vipDeadTime with the clock, so a
     * passed deadline does not clear it.
     */
    private boolean vip;
    private long vipDeadTime;
    private long lastSync;
    private String token;
    private String phoneNumber;
    private int exp;
    /**
     * The count and the time it was recorded are stored apart; nothing here resets todayTotalAdd
     * when todayTotalAddTime falls on an earlier day.
     */
    private int todayTotalAdd;
    private long todayTotalAddTime;
    /**
     * level and levelName are not worked out from exp here; each holds what was last set.
     */
    private int level;
    private String levelName;
    private String userAccount;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getWeChatId() {
        return weChatId;
    }

    public void setWeChatId(String weChatId) {
        this.weChatId = weChatId;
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

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public long getVipDeadTime() {
        return vipDeadTime;
    }

    public void setVipDeadTime(long vipDeadTime) {
        this.vipDeadTime = vipDeadTime;
    }

    public long getLastSync() {
        return lastSync;
    }

    public void setLastSync(long lastSync) {
        this.lastSync = lastSync;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public int getTodayTotalAdd() {
        return todayTotalAdd;
    }

    public void setTodayTotalAdd(int todayTotalAdd) {
        this.todayTotalAdd = todayTotalAdd;
    }

    public long getTodayTotalAddTime() {
        return todayTotalAddTime;
    }

    public void setTodayTotalAddTime(long todayTotalAddTime) {
        this.todayTotalAddTime = todayTotalAddTime;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }
}
