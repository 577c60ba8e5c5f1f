/*
 * Shape that paints an oval filling the bounds RectShape keeps after resizing, and gives the view
 * an oval outline of the same size.
 */
package com.cytaro.silver.widget.decorator;

import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.shapes.RectShape;

/**
 * 自定义圆形背景
 *
 **/

public class OvalCirShape extends RectShape {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawOval(rect(), paint);
    }

    @Override
    protected void onResize(float w, float h) {
        super.onResize(w, h);
    }

    @Override
    public void getOutline(Outline outline) {
        RectF rect = rect();
        // Rounds inward so the outline stays inside the drawn oval, e.g. 0.5..99.5 becomes 1..99.
        outline.setOval((int) Math.ceil(rect.left), (int) Math.ceil(rect.top), (int) Math.floor(rect.right),
                (int) Math.floor(rect.bottom));
    }
}
