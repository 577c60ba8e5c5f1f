/*
 * Draws a rounded progress bar whose fill animates from zero to the requested percentage on each
 * call to setProgressWithAnimation. That call stores the bar length and starts a ValueAnimator
 * whose updates write mProgress and invalidate. onDraw then reads mWidth and mProgress to draw the
 * track first and the fill on top of it.
 */
package com.cytaro.silver.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cytaro.silver.R;
import com.cytaro.silver.util.ViewUtil;

/**
 * A round-ended bar: a light track of the given width, filled to the progress (0-100) in the
 * theme colour. The fill grows from 0.
 */
public class HabitProgress extends View {
    private static final long DURATION = 1000;

    private float mProgress;
    private float mWidth;
    private ValueAnimator mAnimator;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mColor;
    private int mTrackColor = 0x1A000000;

    public HabitProgress(Context context) {
        super(context);
        mColor = ViewUtil.getAttrColor(context, R.attr.color_5);
    }

    public HabitProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mColor = ViewUtil.getAttrColor(context, R.attr.color_5);
    }

    /**
     * @param progress percentage, 0-100
     * @param width    length of the whole bar in pixels
     */
    public void setProgressWithAnimation(float progress, float width) {
        mWidth = width;
        // A running animation is cancelled so two animators never write mProgress at once; the new
        // one restarts from 0, not from the current fill.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0, progress);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Using half the height as the corner radius makes both ends of the bar semicircles.
        float radius = getHeight() / 2f;
        mPaint.setColor(mTrackColor);
        mRect.set(0, 0, mWidth, getHeight());
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        if (mProgress > 0) {
            mPaint.setColor(mColor);
            // The fill length is a share of mWidth, not of the view width: with width 300 and
            // progress 40 the fill ends at 120 pixels.
            mRect.set(0, 0, mWidth * mProgress / 100, getHeight());
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }
    }
}
