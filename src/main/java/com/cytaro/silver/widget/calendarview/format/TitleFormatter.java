package com.cytaro.silver.widget.calendarview.format;

import com.cytaro.silver.widget.calendarview.CalendarDay;

/**
 * Defines how to format the label in the view title
 */
public interface TitleFormatter {

    /**
     * Format a label for the title
     *
     * @param day Base calendar day
     * @return A CharSequence to use as the title
     */
    CharSequence format(CalendarDay day);
}
