/*
 * Shows a short toast for a message; a null context is the only case it skips.
 */
package com.cytaro.silver.util;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    /**
     * A null context (e.g. a detached fragment) shows nothing.
     */
    public static void show(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
