/*
 * PIN screen that runs in one of two modes, chosen by the intent extra "type". With type 1 it sets
 * a new four-digit PIN by asking for it twice and saving it under "lock_key". With any other type
 * it checks the entered PIN against that key and opens MainActivity when they match. The
 * listener's onComplete drives both modes, and setPass1 and setPass2 hold the progress of the
 * setting flow.
 */
package com.cytaro.silver.acty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.cytaro.silver.Application;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.R;
import com.cytaro.silver.util.ToastHelper;
import com.cytaro.silver.util.Util;
import com.cytaro.silver.util.ViewUtil;
import com.cytaro.silver.widget.FontTextView;

public class LockActivity extends Activity {

    View lockLayout;
    IndicatorDots mIndicatorDots;
    PinLockView mPinLockView;
    FontTextView mSetPassText;
    /**
     * Defaults to verify mode, because every value other than 1 takes the checking branch.
     */
    private int lockType = 2;
    String setPass1;
    String setPass2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_lock);

        Util.setStatusBarColor(this, R.color.black);


        lockType = getIntent().getIntExtra("type", 2);
        lockLayout = findViewById(R.id.lock_layout);

        mSetPassText = findViewById(R.id.set_pass_text);
        mPinLockView = findViewById(R.id.pin_lock_view);
        mPinLockView.setPinLockListener(mPinLockListener);
        mIndicatorDots = findViewById(R.id.indicator_dots);
        mPinLockView.attachIndicatorDots(mIndicatorDots);

        // With a length of 4, onComplete fires once the fourth digit is entered.
        mPinLockView.setPinLength(4);

        // Setting mode starts with both entries empty, so the first completed PIN is treated as
        // the first entry.
        if (lockType == 1) {
            setPass1 = null;
            setPass2 = null;
            mSetPassText.setText("设置新密码，请输入第一次");
        }

    }

    private PinLockListener mPinLockListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            if (lockType == 1) {
                // Both entries empty means this is the first entry. A stored first entry with no
                // second one means this is the confirmation.
                if (TextUtils.isEmpty(setPass1)
                && TextUtils.isEmpty(setPass2)) {
                    setPass1 = pin;
                    mSetPassText.setText("设置新密码，请输入第二次");
                    mPinLockView.resetPinLockView();
                } else if (!TextUtils.isEmpty(setPass1)
                && TextUtils.isEmpty(setPass2)) {
                    setPass2 = pin;
                    // Example: entering 1357 and then 1375 fails the match, so both entries are
                    // cleared and the next PIN starts the setting again from the first entry.
                    if (setPass1.equals(setPass2)) {
                        HabitSharedPre.instance().setString("lock_key", setPass1);
                        ToastHelper.show(LockActivity.this, "密码锁设置成功");

                        finish();
                    } else {
                        setPass1 = null;
                        setPass2 = null;
                        mSetPassText.setText("两次输入的不一致，开始重新设置");
                        mPinLockView.resetPinLockView();
                    }

                }

            } else {
                // A wrong PIN shakes the layout and clears the dots so the user can try again. A
                // correct one replaces this screen with MainActivity.
                if (pin.equals(HabitSharedPre.instance().getString("lock_key", "1234"))) {
                    Intent intent = new Intent(LockActivity.this, MainActivity.class);
                    LockActivity.this.startActivity(intent);
                    LockActivity.this.finish();
                } else {
                    mSetPassText.setText("密码错误，请重试");
                    ViewUtil.shakeView(LockActivity.this, lockLayout);
                    mPinLockView.resetPinLockView();
                }
            }

        }

        @Override
        public void onEmpty() {
        }

        @Override
        public void onPinChange(int pinLength, String intermediateKey) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending entries are dropped together with the activity.
        setPass1 = null;
        setPass2 = null;
    }
}
