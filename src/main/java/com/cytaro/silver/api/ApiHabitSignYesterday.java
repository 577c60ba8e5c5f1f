/*
 * Makes the same request as ApiHabitSignToday and parses the same Habit reply, but posts to
 * "habit/signYesterday" instead.
 */
package com.cytaro.silver.api;

import android.content.Context;

/**
 * 昨日补签：the same request and reply as signing today, posted to "habit/signYesterday".
 */
public class ApiHabitSignYesterday extends ApiHabitSignToday {

    public ApiHabitSignYesterday(Context context, int habitId, int continueDays) {
        super(context, habitId, continueDays);
    }

    @Override
    public String getKeyUrl() {
        return "habit/signYesterday";
    }
}
