/*
 * Editable text field that, when Global.SPEC_FONT is set, uses the shared Application.fontFace,
 * set in whichever of its three constructors runs.
 */
package com.cytaro.silver.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.cytaro.silver.Application;
import com.cytaro.silver.Global;

public class FontEdit extends AppCompatEditText {
    public FontEdit(Context context) {
        super(context);
        // Each constructor repeats the check because XML inflation calls the two-argument one,
        // while code may call any of them.
        if (Global.SPEC_FONT)
            setTypeface(Application.fontFace);
    }

    public FontEdit(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (Global.SPEC_FONT)
            setTypeface(Application.fontFace);
    }

    public FontEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Global.SPEC_FONT)
            setTypeface(Application.fontFace);
    }
}
