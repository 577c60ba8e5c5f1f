package com.cytaro.silver.widget.calendarview;

/**
 * Decides which days it decorates, and how.
 */
public interface DayViewDecorator {

    /**
     * @return true if {@link #decorate(DayViewFacade)} should be applied to this day
     */
    boolean shouldDecorate(CalendarDay day);

    /**
     * Sets the look of every day that shouldDecorate accepted.
     */
    void decorate(DayViewFacade view);
}
