/*
 * Draws a round check box that animates one float, mFraction, between 0 and 1. setChecked stores
 * the new state at once and either jumps mFraction to its target or runs a ValueAnimator toward
 * it. onDraw derives the ring colour, fill radius and tick opacity from mFraction. Taps arrive
 * through performClick, which toggles with animation while mCheckable is set, and the optional
 * listener hears the new state once the look has settled.
 */
package com.cytaro.silver.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.cytaro.silver.R;
import com.cytaro.silver.util.ViewUtil;

/**
 * Round check box: a grey ring when unchecked, a filled circle with a white tick when checked.
 * Taps toggle it only while it is checkable.
 */
public class SmoothCheckBox extends View {
    private static final long DURATION = 300;

    private boolean mChecked;
    /**
     * setCheckable also clears the clickable flag, and performClick checks this field too, so even
     * a click that still arrives does not toggle.
     */
    private boolean mCheckable = true;
    // 0 = unchecked look, 1 = checked look
    private float mFraction;
    private ValueAnimator mAnimator;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTickPath = new Path();
    private int mCheckedColor;
    private int mUncheckedColor = 0xFFDFDFDF;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    public SmoothCheckBox(Context context) {
        super(context);
        init(context);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mCheckedColor = ViewUtil.getAttrColor(context, R.attr.color_5);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        setClickable(true);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setCheckable(boolean checkable) {
        mCheckable = checkable;
        setClickable(checkable);
    }

    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked, animate, null);
    }

    /**
     * @param listener called once, when the box shows its new state (after the animation)
     */
    public void setChecked(final boolean checked, boolean animate, final OnCheckedChangeListener listener) {
        // an unfinished animation ends first, so its listener still hears of it
        if (mAnimator != null && mAnimator.isStarted()) {
            mAnimator.end();
        }
        // mChecked changes before any animation, so isChecked already reports the new state while
        // the box is still animating.
        mChecked = checked;
        final float target = checked ? 1f : 0f;
        if (!animate) {
            mFraction = target;
            invalidate();
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
            return;
        }
        // Starting from mFraction continues from the look left by the animation that was just
        // ended: checking and then at once unchecking runs the first animation to 1 and then
        // animates from 1 to 0.
        mAnimator = ValueAnimator.ofFloat(mFraction, target);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Setting the target again on end covers a cancelled run, or one whose last update
                // fell short of the target.
                mFraction = target;
                invalidate();
                if (listener != null) {
                    listener.onCheckedChanged(SmoothCheckBox.this, checked);
                }
            }
        });
        mAnimator.start();
    }

    @Override
    public boolean performClick() {
        if (mCheckable) {
            setChecked(!mChecked, true);
        }
        // super.performClick still runs, so any OnClickListener and the accessibility click event
        // fire even when the box is not checkable.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 25dp is the preferred size; resolveSize keeps it unless the parent's spec forces a
        // different size.
        int size = (int) (25 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float size = Math.min(getWidth(), getHeight());
        float stroke = size * 0.06f;
        // Insetting the radius by the stroke width keeps the ring inside the view: a 100 pixel box
        // has stroke 6 and radius 44.
        float radius = size / 2f - stroke;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        // The ring switches to the checked colour as soon as any fill shows.
        mPaint.setColor(mFraction > 0 ? mCheckedColor : mUncheckedColor);
        canvas.drawCircle(cx, cy, radius, mPaint);
        if (mFraction > 0) {
            mPaint.setStyle(Paint.Style.FILL);
            // The fill grows from the centre; at mFraction 0.5 in that 100 pixel box its radius is
            // 22.
            canvas.drawCircle(cx, cy, radius * mFraction, mPaint);

            float left = cx - size / 2f;
            float top = cy - size / 2f;
            mTickPath.reset();
            mTickPath.moveTo(left + size * 0.28f, top + size * 0.52f);
            mTickPath.lineTo(left + size * 0.44f, top + size * 0.66f);
            mTickPath.lineTo(left + size * 0.72f, top + size * 0.36f);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(size * 0.08f);
            mPaint.setColor(Color.WHITE);
            // setAlpha must follow setColor, because setColor resets the alpha. The tick fades in
            // with the fill, and the next onDraw's setColor restores full opacity for the ring.
            mPaint.setAlpha((int) (255 * mFraction));
            canvas.drawPath(mTickPath, mPaint);
        }
    }
}
