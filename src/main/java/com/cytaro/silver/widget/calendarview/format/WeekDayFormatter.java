package com.cytaro.silver.widget.calendarview.format;

import com.cytaro.silver.widget.calendarview.CalendarUtils;

/**
 * Format a day of the week label
 */
public interface WeekDayFormatter {

    /**
     * Format day of the week into a label.
     *
     * @param dayOfWeek the day of the week to format
     * @return A CharSequence to be used as the day of the week name
     */
    CharSequence format(int dayOfWeek);

    /**
     * The default week day formatter, built on {@linkplain com.cytaro.silver.widget.calendarview.CalendarUtils#getInstance()}.
     */
    WeekDayFormatter DEFAULT = new CalendarWeekDayFormatter(CalendarUtils.getInstance());
}
