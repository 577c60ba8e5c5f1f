/*
 * Forwards info and error messages to android.util.Log, tagged with the class's simple name. The
 * "" + msg concatenation turns a null message into the text "null".
 */
package com.cytaro.silver.util;

import android.util.Log;

/**
 * Logs under the simple name of the given class.
 */
public class LogHelper {

    public static void i(Class<?> cls, String msg) {
        Log.i(cls.getSimpleName(), "" + msg);
    }

    public static void e(Class<?> cls, String msg) {
        Log.e(cls.getSimpleName(), "" + msg);
    }
}
