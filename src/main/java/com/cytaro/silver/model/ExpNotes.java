/*
 * Plain holder for one record. It carries three ids (id, userId, habitId), an int type, an int
 * notes value and a long time. It also carries the id, name, head and long time of a second user,
 * under the steal names. No method checks or relates the fields, so each starts at zero or null
 * and changes only through its setter.
 */
package com.cytaro.silver.model;

public class ExpNotes {
    private int id;
    private int userId;
    private int habitId;
    private int type;
    private int notes;
    private long time;
    private int stealUserId;
    private String stealUserName;
    private String stealUserHead;
    private long stealTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getHabitId() {
        return habitId;
    }

    public void setHabitId(int habitId) {
        this.habitId = habitId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNotes() {
        return notes;
    }

    public void setNotes(int notes) {
        this.notes = notes;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStealUserId() {
        return stealUserId;
    }

    public void setStealUserId(int stealUserId) {
        this.stealUserId = stealUserId;
    }

    public String getStealUserName() {
        return stealUserName;
    }

    public void setStealUserName(String stealUserName) {
        this.stealUserName = stealUserName;
    }

    public void setStealUserHead(String stealUserHead) {
        this.stealUserHead = stealUserHead;
    }

    public void setStealTime(long stealTime) {
        this.stealTime = stealTime;
    }
}
