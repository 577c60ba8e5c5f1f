// Stand-in for the PinLockView library's key pad: a grid of real buttons 1-9, 0 and delete; each
// digit is appended until the pin length is reached, then the listener gets onComplete.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

/**
 * A GridLayout of Button views here, while the library's PinLockView is a RecyclerView filled by
 * its own key adapter.
 */
public class PinLockView extends GridLayout {
    private String pin = "";
    private int pinLength = 4;
    private PinLockListener listener;
    private IndicatorDots indicatorDots;

    public PinLockView(Context context) {
        super(context);
        addKeys();
    }

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addKeys();
    }

    private void addKeys() {
        setColumnCount(3);
        // The delete key is a text button labelled 删除 and the blank cell is a plain View, while
        // the library draws the delete key as an icon.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72,
                getResources().getDisplayMetrics());
        for (final String key : keys) {
            View keyView;
            if (key.length() == 0) {
                keyView = new View(getContext());
            } else {
                Button button = new Button(getContext());
                button.setText(key);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (key.equals("删除")) {
                            deleteDigit();
                        } else {
                            addDigit(key);
                        }
                    }
                });
                keyView = button;
            }
            LayoutParams params = new LayoutParams();
            params.width = size;
            params.height = size;
            addView(keyView, params);
        }
    }

    private void addDigit(String digit) {
        if (pin.length() >= pinLength) return;
        pin = pin + digit;
        updateDots();
        if (listener == null) return;
        if (pin.length() == pinLength) {
            listener.onComplete(pin);
        } else {
            listener.onPinChange(pin.length(), pin);
        }
    }

    private void deleteDigit() {
        if (pin.length() == 0) return;
        pin = pin.substring(0, pin.length() - 1);
        updateDots();
        if (listener == null) return;
        if (pin.length() == 0) {
            listener.onEmpty();
        } else {
            listener.onPinChange(pin.length(), pin);
        }
    }

    private void updateDots() {
        if (indicatorDots != null) indicatorDots.updateDots(pin.length(), pinLength);
    }

    public void setPinLockListener(PinLockListener pinLockListener) {
        this.listener = pinLockListener;
    }

    public void attachIndicatorDots(IndicatorDots dots) {
        this.indicatorDots = dots;
        updateDots();
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        updateDots();
    }

    public void resetPinLockView() {
        pin = "";
        updateDots();
    }
}
