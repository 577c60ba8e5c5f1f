/*
 * Formats a CalendarDay's date as its day of the month with no leading zero, using one
 * SimpleDateFormat with pattern "d" built per formatter.
 */
package com.cytaro.silver.widget.calendarview.format;

import com.cytaro.silver.widget.calendarview.CalendarDay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formats the day of the month as a plain number, e.g. "7".
 */
public class DateFormatDayFormatter implements DayFormatter {

    private final DateFormat dateFormat = new SimpleDateFormat("d", Locale.getDefault());

    @Override
    public String format(CalendarDay day) {
        return dateFormat.format(day.getDate());
    }
}
