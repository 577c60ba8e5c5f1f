/*
 * Small view helpers: resolving a theme colour attribute, showing the keyboard for the focused
 * view, and a sideways shake animation.
 */
package com.cytaro.silver.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

public class ViewUtil {

    /**
     * The colour a theme attribute (e.g. R.attr.color_5) resolves to in the context's theme.
     */
    public static int getAttrColor(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        // A nonzero resourceId means the attribute points at a colour resource. Otherwise data
        // holds the colour itself, and an attribute missing from the theme leaves data at 0, which
        // is transparent.
        if (typedValue.resourceId != 0) {
            return ContextCompat.getColor(context, typedValue.resourceId);
        }
        return typedValue.data;
    }

    /**
     * Shows the soft keyboard for the focused view.
     */
    public static void openSoftKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Shakes the view sideways, e.g. after a wrong PIN.
     */
    public static void shakeView(Context context, View view) {
        // Moves up to 10dp, converted to pixels (30 px at density 3). CycleInterpolator(4) swings
        // there and back four times within the 400 ms and ends where it began.
        TranslateAnimation animation = new TranslateAnimation(0, 10 * context.getResources().getDisplayMetrics().density, 0, 0);
        animation.setInterpolator(new CycleInterpolator(4));
        animation.setDuration(400);
        view.startAnimation(animation);
    }
}
