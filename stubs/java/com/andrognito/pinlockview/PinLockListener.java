// Stand-in for the PinLockView library's listener: told of each change, of an empty pin and of a
// full one.
package com.andrognito.pinlockview;

public interface PinLockListener {
    void onComplete(String pin);

    void onEmpty();

    void onPinChange(int pinLength, String intermediatePin);
}
