// Stand-in for the uTakePhoto photo picker (a device's photo album): the picker's failure.
package com.sl.utakephoto.exception;

public class TakeException extends Exception {

    public TakeException(String message) {
        super(message);
    }
}
