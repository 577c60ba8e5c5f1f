/*
 * Shows one month as a grid of DayView cells that are built once in init and rewritten by refresh
 * whenever the month or the decorators change. refresh walks six weeks from the Sunday on or
 * before the 1st, asks each decorator about each in-month day, and hands the resulting
 * DayViewFacade to the cell. It then calls updateSelection, which marks the cells whose day is in
 * selectedDates. Selection state lives only in selectedDates, so it survives paging, and it
 * changes only through setDateSelected and clearSelection, since no click handling is attached to
 * the cells.
 */
package com.cytaro.silver.widget.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytaro.silver.R;
import com.cytaro.silver.util.ViewUtil;
import com.cytaro.silver.widget.calendarview.format.DayFormatter;
import com.cytaro.silver.widget.calendarview.format.WeekDayFormatter;
import com.cytaro.silver.widget.decorator.OvalCirShape;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * One month as a grid: a top bar (title, and arrows when paging is enabled), a row of day-of-week
 * names and up to six week rows. Days of other months stay blank. Selected days get a round
 * background; every decorator whose shouldDecorate accepts a day decorates that day.
 */
public class MaterialCalendarView extends LinearLayout {
    public static final int SELECTION_MODE_NONE = 0;
    public static final int SELECTION_MODE_SINGLE = 1;
    public static final int SELECTION_MODE_MULTIPLE = 2;

    private static final int DAYS_IN_WEEK = 7;
    private static final int WEEKS = 6;

    private LinearLayout topbar;
    private TextView prevButton, nextButton, titleText;
    private TextView[] weekDayViews = new TextView[DAYS_IN_WEEK];
    private LinearLayout[] weekRows = new LinearLayout[WEEKS];
    /**
     * Indexed w * 7 + d, row by row, in the same order that refresh walks the days.
     */
    private DayView[] dayViews = new DayView[DAYS_IN_WEEK * WEEKS];

    // first day of the month shown
    private CalendarDay currentMonth;
    private int selectionMode = SELECTION_MODE_SINGLE;
    /**
     * May hold days of any month; a selected day outside the shown month stays selected and is
     * marked again when paging returns to it.
     */
    private final ArrayList<CalendarDay> selectedDates = new ArrayList<>();
    private final ArrayList<DayViewDecorator> decorators = new ArrayList<>();
    private DayFormatter dayFormatter = DayFormatter.DEFAULT;
    private WeekDayFormatter weekDayFormatter = WeekDayFormatter.DEFAULT;
    /**
     * A theme-coloured oval used as the selection background for days whose decorators set no
     * selection drawable.
     */
    private ShapeDrawable defaultSelection;

    public MaterialCalendarView(Context context) {
        super(context);
        init(context);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        defaultSelection = new ShapeDrawable(new OvalCirShape());
        defaultSelection.getPaint().setColor(ViewUtil.getAttrColor(context, R.attr.color_5));

        topbar = new LinearLayout(context);
        topbar.setGravity(Gravity.CENTER_VERTICAL);
        prevButton = newText(context);
        prevButton.setText("<");
        prevButton.setPadding(padding, padding, padding, padding);
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(-1);
            }
        });
        titleText = newText(context);
        nextButton = newText(context);
        nextButton.setText(">");
        nextButton.setPadding(padding, padding, padding, padding);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(1);
            }
        });
        topbar.addView(prevButton);
        topbar.addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        topbar.addView(nextButton);
        addView(topbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout weekDayRow = new LinearLayout(context);
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            weekDayViews[i] = newText(context);
            weekDayRow.addView(weekDayViews[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekDayRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int w = 0; w < WEEKS; w++) {
            weekRows[w] = new LinearLayout(context);
            for (int d = 0; d < DAYS_IN_WEEK; d++) {
                DayView dayView = new DayView(context);
                dayViews[w * DAYS_IN_WEEK + d] = dayView;
                weekRows[w].addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(weekRows[w], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        Calendar calendar = CalendarUtils.getInstance();
        // The shown month is kept as its 1st, so paging never lands on a day that the target month
        // lacks.
        calendar.set(Calendar.DATE, 1);
        currentMonth = CalendarDay.from(calendar);
        refresh();
    }

    private TextView newText(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    private void moveMonth(int amount) {
        Calendar calendar = currentMonth.getCalendar();
        // Calendar.add carries across years: moving back from month 0 lands on month 11 of the
        // year before.
        calendar.add(Calendar.MONTH, amount);
        currentMonth = CalendarDay.from(calendar);
        refresh();
    }

    public void setSelectionMode(int mode) {
        selectionMode = mode;
        // NONE drops every selection, and switching to SINGLE with several days selected drops
        // them all rather than keeping one; MULTIPLE keeps them.
        if (mode == SELECTION_MODE_NONE || (mode == SELECTION_MODE_SINGLE && selectedDates.size() > 1)) {
            clearSelection();
        }
    }

    public void setTopbarVisible(boolean visible) {
        topbar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPagingEnabled(boolean enabled) {
        // INVISIBLE keeps the arrows' space, so the title does not shift when paging is turned
        // off.
        prevButton.setVisibility(enabled ? VISIBLE : INVISIBLE);
        nextButton.setVisibility(enabled ? VISIBLE : INVISIBLE);
    }

    public void setDateSelected(CalendarDay day, boolean selected) {
        if (selectionMode == SELECTION_MODE_NONE) {
            return;
        }
        if (selected) {
            if (selectionMode == SELECTION_MODE_SINGLE) {
                selectedDates.clear();
            }
            // The contains check uses CalendarDay.equals, which keeps a day from being listed
            // twice in MULTIPLE mode.
            if (!selectedDates.contains(day)) {
                selectedDates.add(day);
            }
        } else {
            selectedDates.remove(day);
        }
        updateSelection();
    }

    public void clearSelection() {
        selectedDates.clear();
        updateSelection();
    }

    public void addDecorators(DayViewDecorator... decorators) {
        Collections.addAll(this.decorators, decorators);
        // Decorators run in the order they were added, so a later decorator's selection drawable
        // replaces an earlier one's and its spans are set after theirs.
        refresh();
    }

    public void removeDecorators() {
        decorators.clear();
        refresh();
    }

    private void refresh() {
        titleText.setText(currentMonth.getYear() + "年" + (currentMonth.getMonth() + 1) + "月");
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            // Calendar.SUNDAY + i runs the header from Sunday to Saturday, matching the grid's
            // columns.
            weekDayViews[i].setText(weekDayFormatter.format(Calendar.SUNDAY + i));
        }
        Calendar calendar = currentMonth.getCalendar();
        // Backs up to the Sunday on or before the 1st: when the 1st is a Wednesday, DAY_OF_WEEK is
        // 4 and the grid starts 3 days earlier.
        calendar.add(Calendar.DATE, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        for (int w = 0; w < WEEKS; w++) {
            boolean rowInMonth = false;
            for (int d = 0; d < DAYS_IN_WEEK; d++) {
                CalendarDay day = CalendarDay.from(calendar);
                DayView dayView = dayViews[w * DAYS_IN_WEEK + d];
                if (day.getYear() == currentMonth.getYear() && day.getMonth() == currentMonth.getMonth()) {
                    rowInMonth = true;
                    // A fresh facade is made for each day on each refresh, so decorations from
                    // earlier passes never carry over.
                    DayViewFacade facade = new DayViewFacade();
                    for (DayViewDecorator decorator : decorators) {
                        if (decorator.shouldDecorate(day)) {
                            decorator.decorate(facade);
                        }
                    }
                    dayView.setDay(day, dayFormatter.format(day), facade);
                    dayView.setVisibility(VISIBLE);
                } else {
                    // Days of other months get no day and no facade and are made INVISIBLE, which
                    // keeps their column's width so the weekdays stay aligned.
                    dayView.setDay(null, "", null);
                    dayView.setVisibility(INVISIBLE);
                }
                calendar.add(Calendar.DATE, 1);
            }
            // Rows with no day of the month are removed: a 28-day month starting on Sunday fills
            // four rows and hides two, while a 31-day month starting on Saturday needs all six.
            weekRows[w].setVisibility(rowInMonth ? VISIBLE : GONE);
        }
        // setDay has replaced every cell's day and facade, so the selection marks must be
        // recomputed.
        updateSelection();
    }

    private void updateSelection() {
        for (DayView dayView : dayViews) {
            // Only cells with a day are marked, and every such cell got a facade in refresh, which
            // setDaySelected then reads.
            dayView.setDaySelected(dayView.day != null && selectedDates.contains(dayView.day));
        }
    }

    /**
     * A square cell; when selected it draws its selection drawable as a centred square behind the
     * text.
     */
    private class DayView extends TextView {
        CalendarDay day;
        DayViewFacade facade;
        Drawable background;

        DayView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
        }

        void setDay(CalendarDay day, String label, DayViewFacade facade) {
            this.day = day;
            this.facade = facade;
            SpannableString text = new SpannableString(label);
            if (facade != null) {
                for (Object span : facade.spans) {
                    // Each span covers the whole label, and spans are applied in the facade's
                    // order.
                    text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            setText(text);
        }

        void setDaySelected(boolean selected) {
            if (!selected) {
                background = null;
            } else if (facade.selectionDrawable != null) {
                background = facade.selectionDrawable;
            } else {
                background = defaultSelection;
            }
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passing the width spec as the height spec makes each cell as tall as its column is
            // wide.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (background != null) {
                // The selection background is the largest square centred in the cell, so an oval
                // shape draws as a circle; the text is drawn over it afterwards.
                int size = Math.min(getWidth(), getHeight());
                int left = (getWidth() - size) / 2;
                int top = (getHeight() - size) / 2;
                background.setBounds(left, top, left + size, top + size);
                background.draw(canvas);
            }
            super.onDraw(canvas);
        }
    }
}
