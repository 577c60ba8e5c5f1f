/*
 * Maps an integer progress onto one of four states and shows that state on the button. setProgress
 * computes the target state and calls morphTo only when the state changes; otherwise it just
 * redraws. morphTo saves the current text when leaving idle, sets the state's text and
 * clickability, then calls the end listener at once. That listener clears the morphing flag and
 * hands control to StateManager. onDraw draws the arc only in the progress state, in the current
 * text colour.
 */
package com.cytaro.silver.widget.loadingButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button with four states chosen by the progress: 0 idle (shows the idle text, which is the
 * button's text when it leaves idle), 1..99 progress (no text, an arc; indeterminate mode draws a
 * fixed arc), 100 complete, -1 error. It takes no clicks while in progress. State changes happen
 * at once, with no morphing animation.
 */
public class CircularProgressButton extends AppCompatButton {

    private enum State {
        IDLE, PROGRESS, COMPLETE, ERROR
    }

    /**
     * Starts as IDLE, so the first setProgress(0) only redraws and never calls morphTo.
     */
    private State mState = State.IDLE;
    private int mProgress;
    private boolean mIndeterminateProgressMode;
    private boolean mMorphingInProgress;
    /**
     * Captured from the XML text at construction and again each time the button leaves IDLE, so
     * text set while idle is restored later.
     */
    private CharSequence mIdleText;
    private CharSequence mCompleteText = "完成";
    private CharSequence mErrorText = "失败";
    private StateManager mStateManager;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    /**
     * Runs synchronously at the end of morphTo, so mMorphingInProgress is true only while morphTo
     * runs.
     */
    private final OnAnimationEndListener mMorphEndListener = new OnAnimationEndListener() {
        @Override
        public void onAnimationEnd() {
            mMorphingInProgress = false;
            mStateManager.checkState(CircularProgressButton.this);
        }
    };

    public CircularProgressButton(Context context) {
        super(context);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mIdleText = getText();
        mStateManager = new StateManager(this);
        mPaint.setStyle(Paint.Style.STROKE);
        // A stroke of 3 dp, scaled by screen density so the arc keeps the same physical thickness.
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * Changes the visible text only while idle; in another state the new text shows on the next
     * return to IDLE.
     */
    public void setIdleText(String text) {
        mIdleText = text;
        if (mState == State.IDLE) {
            setText(text);
        }
    }

    public void setIndeterminateProgressMode(boolean indeterminateProgressMode) {
        mIndeterminateProgressMode = indeterminateProgressMode;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * The value is stored even while a morph runs, but then nothing else happens;
     * StateManager.checkState is called when the morph ends.
     */
    public void setProgress(int progress) {
        mProgress = progress;
        if (mMorphingInProgress) {
            return;
        }
        mStateManager.saveProgress(this);
        State state;
        // 100 or more is COMPLETE, 1 to 99 is PROGRESS and exactly -1 is ERROR; every other value,
        // such as 0 or -5, is IDLE.
        if (progress >= 100) {
            state = State.COMPLETE;
        } else if (progress > 0) {
            state = State.PROGRESS;
        } else if (progress == -1) {
            state = State.ERROR;
        } else {
            state = State.IDLE;
        }
        if (state != mState) {
            morphTo(state);
        } else {
            invalidate();
        }
    }

    private void morphTo(State state) {
        mMorphingInProgress = true;
        // Reads the text before it is overwritten, so text changed by setText while idle survives
        // a trip through progress.
        if (mState == State.IDLE) {
            mIdleText = getText();
        }
        mState = state;
        if (state == State.IDLE) {
            setText(mIdleText);
        } else if (state == State.COMPLETE) {
            setText(mCompleteText);
        } else if (state == State.ERROR) {
            setText(mErrorText);
        } else {
            setText("");
        }
        // Blocks repeated clicks while a request is in progress; the other three states take
        // clicks again.
        setClickable(state != State.PROGRESS);
        mMorphEndListener.onAnimationEnd();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mState == State.PROGRESS) {
            // The arc's square is 60% of the shorter side, centred: a 200x50 button gives size 30,
            // left 85 and top 10.
            float size = Math.min(getWidth(), getHeight()) * 0.6f;
            float left = (getWidth() - size) / 2;
            float top = (getHeight() - size) / 2;
            mRect.set(left, top, left + size, top + size);
            mPaint.setColor(getCurrentTextColor());
            // Starts at 12 o'clock (-90 degrees). Progress 50 sweeps 360*50/100 = 180 degrees;
            // indeterminate mode always sweeps 270.
            float sweep = mIndeterminateProgressMode ? 270 : 360f * mProgress / 100;
            canvas.drawArc(mRect, -90, sweep, false, mPaint);
        }
    }
}
