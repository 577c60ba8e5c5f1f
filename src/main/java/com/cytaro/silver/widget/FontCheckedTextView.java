/*
 * Checked text view that, when Global.SPEC_FONT is set, swaps in the shared Application.fontFace
 * in each constructor, matching the other Font widgets in this package.
 */
package com.cytaro.silver.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.cytaro.silver.Application;
import com.cytaro.silver.Global;

public class FontCheckedTextView extends AppCompatCheckedTextView {
    public FontCheckedTextView(Context context) {
        super(context);
        // The flag is read only while the view is built; changing it later does not restyle views
        // that already exist.
        if (Global.SPEC_FONT)
            setTypeface(Application.fontFace);
    }

    public FontCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (Global.SPEC_FONT)
            setTypeface(Application.fontFace);
    }

    public FontCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Global.SPEC_FONT)
            setTypeface(Application.fontFace);
    }
}
