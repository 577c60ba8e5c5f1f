/*
 * Animates a number shown as text over one second, rewriting the text on each frame through a
 * format pattern.
 */
package com.cytaro.silver.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

/**
 * Text that counts from the number it shows to a new one, formatted with a pattern such as
 * "%1$01.0f". It starts from 0.
 */
public class AnimNumberText extends FontTextView {
    private static final long DURATION = 1000;

    private float mNumber;
    private ValueAnimator mAnimator;

    public AnimNumberText(Context context) {
        super(context);
    }

    public AnimNumberText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showNumberWithAnimation(float number, final String format) {
        if (mAnimator != null) {
            // Cancelling the running count keeps two animators from writing the text. Because
            // mNumber tracks each frame, the next count starts from the value on screen: stopped
            // at 40 on its way to 100, a call with 60 counts from 40 to 60.
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mNumber, number);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mNumber = (float) animation.getAnimatedValue();
                // The value is a float, so format needs a float conversion such as %f; %d would
                // throw IllegalFormatConversionException.
                setText(String.format(format, mNumber));
            }
        });
        mAnimator.start();
    }
}
