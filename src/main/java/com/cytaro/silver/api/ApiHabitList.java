/*
 * Reuses ApiEndHabitList's request and reply handling and changes only the key URL, to
 * "habit/3HabitList".
 */
package com.cytaro.silver.api;

import android.content.Context;

/**
 * 获取进行中的习惯列表（最多3个）：the same request and reply as the ended list, posted to
 * "habit/3HabitList".
 */
public class ApiHabitList extends ApiEndHabitList {

    private Context context;

    public ApiHabitList(Context context) {
        this.context = context;
    }

    @Override
    public String getKeyUrl() {
        return "habit/3HabitList";
    }
}
