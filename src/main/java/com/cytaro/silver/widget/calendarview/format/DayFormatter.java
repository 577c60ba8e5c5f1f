package com.cytaro.silver.widget.calendarview.format;

import com.cytaro.silver.widget.calendarview.CalendarDay;

/**
 * Defines how to format a day of the month for display
 */
public interface DayFormatter {

    /**
     * Format a day of the month
     *
     * @param day CalendarDay containing the day to format
     * @return Label string
     */
    String format(CalendarDay day);

    /**
     * The default day formatter.
     */
    DayFormatter DEFAULT = new DateFormatDayFormatter();
}
