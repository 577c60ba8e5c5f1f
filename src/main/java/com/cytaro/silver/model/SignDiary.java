/*
 * Holds one diary entry for a sign-in: the ids of its habit and user, a time, the text, an image
 * string and a delete flag. habitName, habitIcon and state are kept as copies next to habitId.
 * Nothing here fetches or refreshes them from a Habit, so they hold whatever was last set.
 */
package com.cytaro.silver.model;

public class SignDiary {
    private int diaryId;
    /**
     * The key that ties the entry to Habit.getHabitId(); because it is an int, an unset value
     * reads as 0.
     */
    private int habitId;
    private int userId;
    private long time;
    private String diaryContent;
    private String diaryImage;
    private boolean delete;
    private String habitName;
    private String habitIcon;
    private int state;

    public int getDiaryId() {
        return diaryId;
    }

    public void setDiaryId(int diaryId) {
        this.diaryId = diaryId;
    }

    public int getHabitId() {
        return habitId;
    }

    public void setHabitId(int habitId) {
        this.habitId = habitId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDiaryContent() {
        return diaryContent;
    }

    public void setDiaryContent(String diaryContent) {
        this.diaryContent = diaryContent;
    }

    public String getDiaryImage() {
        return diaryImage;
    }

    public void setDiaryImage(String diaryImage) {
        this.diaryImage = diaryImage;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public String getHabitName() {
        return habitName;
    }

    public void setHabitName(String habitName) {
        this.habitName = habitName;
    }

    public String getHabitIcon() {
        return habitIcon;
    }

    public void setHabitIcon(String habitIcon) {
        this.habitIcon = habitIcon;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
