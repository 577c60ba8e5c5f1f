/*
 * Maps a stored colour index to one of five colour resources for the home-screen widget's
 * backgrounds.
 */
package com.cytaro.silver.tableWidget;

import com.cytaro.silver.R;

/**
 * The widget's back colours. "widget_top_color" and "widget_bottom_color" store an index into
 * COLORS; HabitWidget draws the colour resource with setImageViewResource (a ColorDrawable).
 */
public class WidgetThemeUtil {

    // Index 0 is the top's default (white text on dark), 1 the bottom's (grey_6 text on white).
    public static final int[] COLORS = {R.color.dark, R.color.white, R.color.black, R.color.dark_tasteless, R.color.grey_4};

    public static int getTopBackTypeColor(int type) {
        // There is no range check, so an index outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException. For example, 2 gives R.color.black.
        return COLORS[type];
    }

    public static int getBottomBackTypeColor(int type) {
        return COLORS[type];
    }
}
