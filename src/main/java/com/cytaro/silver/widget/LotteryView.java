/*
 * Draws an eight-sector prize wheel and spins it to a chosen sector. A tap only calls getResult;
 * the caller then passes the drawn index to startLottery, which animates mRotate with a
 * decelerating ValueAnimator. onDraw rotates the sectors by mRotate while the ring, pointer and
 * centre button stay fixed. When the animation ends, the prize name at that index goes to
 * showResult. A listener must be set before startLottery, since both of its paths call the
 * listener.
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
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.cytaro.silver.R;
import com.cytaro.silver.util.ViewUtil;

/**
 * The turntable of the shop. A tap asks the listener for a result (getResult); startLottery then
 * spins the wheel until the drawn sector stops under the pointer at the top, and reports that
 * sector's prize through showResult.
 */
public class LotteryView extends View {
    /**
     * The sectors clockwise from the top; the server's "index" names one of them.
     */
    private static final String[] PRIZES = {"谢谢参与", "5阳光", "10阳光", "15阳光", "20阳光", "30阳光", "50阳光", "100阳光"};
    private static final long DURATION = 4000;
    private static final int TURNS = 5;

    private float mRotate;
    private ValueAnimator mAnimator;
    private OnLotteryListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Path mPointer = new Path();
    private int mColor;

    public interface OnLotteryListener {
        void getResult();

        void showResult(String message);
    }

    public LotteryView(Context context) {
        super(context);
        init(context);
    }

    public LotteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mColor = ViewUtil.getAttrColor(context, R.attr.color_5);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.getResult();
                }
            }
        });
    }

    public void setOnLotteryListener(OnLotteryListener listener) {
        mListener = listener;
    }

    /**
     * Spins to the sector of the given index; an index that names no sector is reported at once as
     * a failed draw.
     */
    public void startLottery(final int index) {
        if (index < 0 || index >= PRIZES.length) {
            mListener.showResult("抽奖失败");
            return;
        }
        float step = 360f / PRIZES.length;
        // Starting from mRotate modulo 360 keeps the wheel at the angle it currently shows while
        // dropping the turns of the last spin, so the end values do not grow from spin to spin.
        float start = mRotate % 360;
        // The end angle is five full turns plus the clockwise turn that brings the sector's centre
        // to the top. With step 45 and index 2, (360 - 90) % 360 is 270, so end is 2070; sector 2,
        // drawn centred at 0 degrees, lands at 270, which is the top. Index 0 gives 1800, its home
        // position.
        float end = 360 * TURNS + (360 - index * step) % 360;
        mAnimator = ValueAnimator.ofFloat(start, end);
        mAnimator.setDuration(DURATION);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRotate = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The prize is read from index, not from the final angle, so the reported prize
                // always matches the sector the wheel was sent to.
                mListener.showResult(PRIZES[index]);
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact height the view uses its width as its height, so it is square by
        // default.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The 4dp margin keeps the outer ring's stroke inside the view; a view too small for that
        // margin draws nothing.
        float radius = Math.min(getWidth(), getHeight()) / 2f - 4 * getResources().getDisplayMetrics().density;
        if (radius <= 0) {
            return;
        }
        float step = 360f / PRIZES.length;
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mTextPaint.setTextSize(radius * 0.11f);

        canvas.save();
        canvas.rotate(mRotate, cx, cy);
        for (int i = 0; i < PRIZES.length; i++) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(i % 2 == 0 ? mColor : Color.WHITE);
            // Sector i spans half a step on either side of -90 + i * step, so sector 0 is centred
            // at the top before rotation. Even sectors use the theme colour and odd ones white.
            canvas.drawArc(mRect, -90 + i * step - step / 2, step, true, mPaint);
            canvas.save();
            // Rotating by i * step and drawing at the top places each label at its sector's
            // centre; the inner save and restore keep these per-sector rotations from adding up.
            canvas.rotate(i * step, cx, cy);
            mTextPaint.setColor(i % 2 == 0 ? Color.WHITE : mColor);
            canvas.drawText(PRIZES[i], cx, cy - radius * 0.7f, mTextPaint);
            canvas.restore();
        }
        // Everything drawn after this restore is unrotated, so the ring, pointer and centre button
        // stay still while the sectors turn.
        canvas.restore();

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(radius * 0.03f);
        mPaint.setColor(mColor);
        canvas.drawCircle(cx, cy, radius, mPaint);

        // pointer and the centre button
        mPaint.setStyle(Paint.Style.FILL);
        mPointer.reset();
        mPointer.moveTo(cx, cy - radius * 0.4f);
        mPointer.lineTo(cx - radius * 0.1f, cy - radius * 0.18f);
        mPointer.lineTo(cx + radius * 0.1f, cy - radius * 0.18f);
        mPointer.close();
        canvas.drawPath(mPointer, mPaint);
        canvas.drawCircle(cx, cy, radius * 0.22f, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * 0.22f, mPaint);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(radius * 0.13f);
        // Subtracting half of ascent plus descent from cy centres the glyphs themselves on cy,
        // rather than their baseline.
        canvas.drawText("抽奖", cx, cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
    }
}
