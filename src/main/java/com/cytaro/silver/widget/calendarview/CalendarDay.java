/*
 * Holds an immutable year, month and day used as the calendar's key. It converts to and from
 * Calendar and Date through CalendarUtils, orders days field by field, and compares and hashes by
 * its three fields, so it works in list lookups and hash-based collections.
 */
package com.cytaro.silver.widget.calendarview;

import java.util.Calendar;
import java.util.Date;

/**
 * A day of the calendar: year, month (0-11, as Calendar.MONTH) and day of month.
 */
public final class CalendarDay {

    private final int year;
    private final int month;
    private final int day;

    public static CalendarDay today() {
        return from(CalendarUtils.getInstance());
    }

    public static CalendarDay from(Calendar calendar) {
        return new CalendarDay(calendar);
    }

    public static CalendarDay from(Date date) {
        return new CalendarDay(date);
    }

    /**
     * Values are stored as given, with no range checks.
     */
    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public CalendarDay(Calendar calendar) {
        this(CalendarUtils.getYear(calendar), CalendarUtils.getMonth(calendar), CalendarUtils.getDay(calendar));
    }

    public CalendarDay(Date date) {
        this(CalendarUtils.getInstance(date));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public Date getDate() {
        return getCalendar().getTime();
    }

    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        copyTo(calendar);
        return calendar;
    }

    public void copyTo(Calendar calendar) {
        // Clearing first zeroes the hour, minute and other time fields, so two Calendars made for
        // the same day compare equal by time.
        calendar.clear();
        calendar.set(year, month, day);
    }

    public boolean isBefore(CalendarDay other) {
        if (year != other.year) {
            return year < other.year;
        }
        if (month != other.month) {
            return month < other.month;
        }
        return day < other.day;
    }

    public boolean isAfter(CalendarDay other) {
        // A day that is neither equal to nor before another is after it, so exactly one of
        // isBefore, equals and isAfter holds.
        return !equals(other) && !isBefore(other);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CalendarDay)) {
            return false;
        }
        CalendarDay that = (CalendarDay) o;
        return year == that.year && month == that.month && day == that.day;
    }

    @Override
    public int hashCode() {
        // With months 0-11 and days up to 31, month * 100 and day never reach into the next field,
        // so distinct valid days get distinct hashes.
        return year * 10000 + month * 100 + day;
    }

    @Override
    public String toString() {
        return "CalendarDay{" + year + "-" + (month + 1) + "-" + day + "}";
    }
}
