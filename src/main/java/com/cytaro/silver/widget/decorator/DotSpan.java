/*
 * Draws a filled dot centred under a line of span text, for calendar day labels. Each constructor
 * fixes a radius in pixels and an optional colour, and drawBackground reads them on every draw. A
 * colour of 0 means "no colour of its own": the paint's current colour is used. The paint is
 * restored afterwards, so the dot never changes how later text is painted.
 */
package com.cytaro.silver.widget.decorator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

import androidx.annotation.ColorInt;

/**
 * A circular dot drawn beneath the text.
 */
public class DotSpan implements LineBackgroundSpan {

    public static final float DEFAULT_RADIUS = 3;

    /**
     * Radius in pixels. It is also the distance from the line's bottom to the dot's centre, so the
     * dot's top edge just touches the bottom of the line.
     */
    private final float radius;
    /**
     * Colour of 0 is the "use paint colour" marker, so fully transparent black cannot be asked for
     * explicitly.
     */
    private final int color;

    /**
     * Draws a dot using the paint's current color and a default (3) radius.
     */
    public DotSpan() {
        radius = DEFAULT_RADIUS;
        color = 0;
    }
    /**
     * Draws a dot with a default (3) radius.
     *
     * @param color The color to apply to the dot
     */
    public DotSpan(@ColorInt int color) {
        this.radius = DEFAULT_RADIUS;
        this.color = color;
    }

    /**
     * @param radius The radius dimension (in pixels) to apply to the dot
     */
    public DotSpan(float radius) {
        this.radius = radius;
        color = 0;
    }

    /**
     * @param radius The radius dimension (in pixels) to apply to the dot
     * @param color  The color to apply to the dot
     */
    public DotSpan(float radius, @ColorInt int color) {
        this.radius = radius;
        this.color = color;
    }

    @Override public void drawBackground(
            Canvas canvas, Paint paint,
            int left, int right, int top, int baseline, int bottom,
            CharSequence charSequence,
            int start, int end, int lineNum
    ) {
        int oldColor = paint.getColor();
        if (color != 0) {
            paint.setColor(color);
        }
        // The integer division centres the dot on the line, e.g. left 0 and right 41 give x = 20.
        // A cy of bottom + radius puts the whole dot below the text.
        canvas.drawCircle((left + right) / 2, bottom+radius, radius, paint);
        paint.setColor(oldColor);
    }
}
