/*
 * Text view that, when Global.SPEC_FONT is set, applies the shared Application.fontFace in each
 * constructor, giving labels the same typeface as the other Font widgets.
 */
package com.cytaro.silver.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.cytaro.silver.Application;
import com.cytaro.silver.Global;

public class FontTextView extends AppCompatTextView {
    public FontTextView(Context context) {
        super(context);
        // The dialogs in this package use this view, for example for the comment dialog's cancel
        // control, so those dialogs follow the same font switch.
        if (Global.SPEC_FONT)
            setTypeface(Application.fontFace);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (Global.SPEC_FONT)
            setTypeface(Application.fontFace);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Global.SPEC_FONT)
            setTypeface(Application.fontFace);
    }
}
