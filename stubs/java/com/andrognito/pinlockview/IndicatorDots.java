// Stand-in for the PinLockView library's indicator: one dot per digit, filled ones for the digits
// entered, drawn as text.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Extends TextView here, while the library's IndicatorDots is a LinearLayout of dot views.
 */
public class IndicatorDots extends TextView {
    public IndicatorDots(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    void updateDots(int entered, int pinLength) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pinLength; i++) {
            if (i > 0) sb.append(' ');
            sb.append(i < entered ? '●' : '○');
        }
        setText(sb.toString());
    }
}
