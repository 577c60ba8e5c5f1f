/*
 * A calendar day decorator that the calendar asks, day by day, whether to style; matching days get
 * a chosen background, a bottom dot, bold text, a text colour and a text size. The setters only
 * store values, and decorate reads them each time it runs. Colours are passed as colour resource
 * ids and resolved through the stored Context; 0 means "not set". Text size always gets a span,
 * falling back to the normal style.
 */
package com.cytaro.silver.widget.decorator;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;

import androidx.core.content.ContextCompat;

import com.cytaro.silver.R;
import com.cytaro.silver.widget.calendarview.CalendarDay;
import com.cytaro.silver.widget.calendarview.DayViewDecorator;
import com.cytaro.silver.widget.calendarview.DayViewFacade;

import java.util.ArrayList;

/**
 * 自定义日历签到样式
 *
 */

public class SignDecorator implements DayViewDecorator {
    /**
     * Days to mark. When null, no day matches unless isDecorateAll is set.
     */
    private ArrayList<CalendarDay> calendarDays;
    /**
     * Colour resource id, resolved in decorate; 0 skips the colour span.
     */
    private int textColor;
    private Drawable backgroundDrawable;
    /**
     * Colour resource id for the dot; 0 means no dot is drawn at all.
     */
    private int bottomPointColor;
    private PointSize pointSize;
    private TextSize textSize;
    private boolean isBold;
    private boolean isDecorateAll;

    /**
     * Used to resolve colour ids and build TextAppearanceSpans, so it must stay valid while
     * decorate can still run.
     */
    private Context context;


    public SignDecorator(Context context) {
        this.context = context;
    }

    public void setCalendarDays(ArrayList<CalendarDay> calendarDays) {
        this.calendarDays = calendarDays;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    /**
     * The colour and the dot size are set together, and a null size falls back to the normal
     * radius.
     */
    public void setBottomPointColor(int bottomPointColor, PointSize pointSize) {
        this.bottomPointColor = bottomPointColor;
        this.pointSize = pointSize;
    }

    public void setTextSize(TextSize textSize) {
        this.textSize = textSize;
    }

    public void setBold (boolean bold) {
        isBold = bold;
    }

    public boolean isDecorateAll() {
        return isDecorateAll;
    }

    public void setDecorateAll(boolean decorateAll) {
        isDecorateAll = decorateAll;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        if (isDecorateAll) {
            return true;
        } else {
            // Membership relies on CalendarDay.equals through ArrayList.contains, which is a
            // linear scan per day.
            return calendarDays != null && calendarDays.contains(day);
        }
    }

    @Override
    public void decorate(DayViewFacade view) {
        if (backgroundDrawable != null) {
            view.setSelectionDrawable(backgroundDrawable);
        }
        if (bottomPointColor != 0) {
            // Radius in pixels passed to DotSpan. Null or NORMAL gives 8, SMALL gives 5 and BIG
            // gives 10.
            int pointSizeValue = 8;
            if (pointSize != null) {
                if (pointSize == PointSize.SMALL) {
                    pointSizeValue = 5;
                } else if (pointSize == PointSize.NORMAL) {
                    pointSizeValue = 8;
                } else if (pointSize == PointSize.BIG) {
                    pointSizeValue = 10;
                }
            }
            // bottomPointColor is a resource id, so it is resolved to an ARGB value here before
            // being handed to DotSpan.
            view.addSpan(new DotSpan(pointSizeValue, ContextCompat.getColor(context, bottomPointColor)));
        }
        if (isBold) {
            view.addSpan(new StyleSpan(Typeface.BOLD));
        }
        if (textColor != 0) {
            view.addSpan(new ForegroundColorSpan(ContextCompat.getColor(context, textColor)));
        }
        // A null textSize still applies the normal appearance, so decorated days always get an
        // explicit size span.
        if (textSize != null) {
            if (textSize == TextSize.SMALL) {
                view.addSpan(new TextAppearanceSpan(context, R.style.TextAppearanceSpan_Calender_TextSize_small));
            } else if (textSize == TextSize.NORMAL) {
                view.addSpan(new TextAppearanceSpan(context, R.style.TextAppearanceSpan_Calender_TextSize_normal));
            } else if (textSize == TextSize.BIG) {
                view.addSpan(new TextAppearanceSpan(context, R.style.TextAppearanceSpan_Calender_TextSize_big));
            }
        } else {
            view.addSpan(new TextAppearanceSpan(context, R.style.TextAppearanceSpan_Calender_TextSize_normal));//默认文字大小
        }

    }

    public enum TextSize {
        SMALL,
        NORMAL,
        BIG
    }


    public enum PointSize {
        SMALL,
        NORMAL,
        BIG
    }
}
