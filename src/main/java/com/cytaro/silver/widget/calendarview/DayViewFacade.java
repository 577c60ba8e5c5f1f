/*
 * Collects the decorator output for one day. The package-private constructor means only this
 * package creates one, and MaterialCalendarView reads the package-private fields directly.
 */
package com.cytaro.silver.widget.calendarview;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * What the decorators of one day gathered: the drawable shown when the day is selected, and the
 * spans laid over the day's text (later spans win).
 */
public class DayViewFacade {
    Drawable selectionDrawable;
    final ArrayList<Object> spans = new ArrayList<>();

    DayViewFacade() {
    }

    public void setSelectionDrawable(Drawable drawable) {
        selectionDrawable = drawable;
    }

    public void addSpan(Object span) {
        spans.add(span);
    }
}
