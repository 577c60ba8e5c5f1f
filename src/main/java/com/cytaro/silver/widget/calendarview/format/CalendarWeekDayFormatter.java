/*
 * Turns a Calendar day-of-week constant into its short name in the default locale, by setting that
 * field on the held Calendar and reading its display name back.
 */
package com.cytaro.silver.widget.calendarview.format;

import java.util.Calendar;
import java.util.Locale;

/**
 * Short day-of-week names of the default locale, e.g. "周日" or "Sun".
 */
public class CalendarWeekDayFormatter implements WeekDayFormatter {

    private final Calendar calendar;

    public CalendarWeekDayFormatter(Calendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public CharSequence format(int dayOfWeek) {
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
    }
}
