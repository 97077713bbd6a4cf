/*
 * A Shape that fills an upward-pointing triangle in a set color. onResize rebuilds the path from
 * the new size: the apex sits at the horizontal middle, arrowTop pixels down, and the base runs
 * along the bottom edge. draw fills that path.
 */
package com.daltaro.activities;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.shapes.Shape;

import com.daltaro.Styles;

class TriangleShape extends Shape {

    private int color;
    private Path path = new Path();

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Only the color is restored afterwards; the anti-alias, style and stroke width changes
        // stay on the shared paint.
        int temp = paint.getColor();
        paint.setAntiAlias(true);
        paint.setColor(color);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1);

        canvas.drawPath(path, paint);
        // Return to previous color
        paint.setColor(temp);
    }

    @Override
    protected void onResize(float width, float height) {
        // Uses the shape's stored size, truncated to ints, rather than the float arguments.
        int w = (int) getWidth(), h = (int) getHeight();
        path.reset();
        // w >> 1 halves the width: for 40 px the apex is at x 20.
        path.moveTo(w >> 1, Styles.arrowTop);
        path.lineTo(0, h);
        path.lineTo(w, h);
        path.close();
    }
}
