/*
 * Provides static Calendar helpers that strip the time of day. Every Calendar they return is set
 * to midnight of its date in the default time zone.
 */
package com.cytaro.silver.widget.calendarview;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar helpers; every Calendar made here holds a date only (time cleared).
 */
public class CalendarUtils {

    public static Calendar getInstance() {
        Calendar calendar = Calendar.getInstance();
        // Copying a calendar onto itself works because copyDateTo reads year, month and day into
        // locals before clear wipes them.
        copyDateTo(calendar, calendar);
        return calendar;
    }

    public static Calendar getInstance(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        copyDateTo(calendar, calendar);
        return calendar;
    }

    public static void copyDateTo(Calendar from, Calendar to) {
        int year = getYear(from);
        int month = getMonth(from);
        int day = getDay(from);
        to.clear();
        to.set(year, month, day);
    }

    public static int getYear(Calendar calendar) {
        return calendar.get(Calendar.YEAR);
    }

    public static int getMonth(Calendar calendar) {
        return calendar.get(Calendar.MONTH);
    }

    public static int getDay(Calendar calendar) {
        // Calendar.DATE is the day of the month, 1 to 31.
        return calendar.get(Calendar.DATE);
    }
}
