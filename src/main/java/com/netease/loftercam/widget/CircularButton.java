/*
 * Draws a filled circle in a color parsed from a string and, when count is positive, a white
 * number centered in it. The color, count and radius setters only store values, and nothing
 * changes on screen until onDraw runs.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.camera.DensityUtils;

/**
 * Circular button view drawing a colored circle with an optional count
 *
 */
public class CircularButton extends View {

    Context context;
    /**
     * Parsed with Color.parseColor on every draw, so an invalid string throws during drawing
     * rather than in the setter.
     */
    String circleColor;
    int count;
    /**
     * onDraw uses this as the circle's diameter in dp, not its radius.
     */
    float radius;
    Paint paint;

    public CircularButton(Context context) {
        super(context);
        this.context = context;
        this.circleColor = "#3e3e3e";
        // Any value of zero or below, including this -1, means no number is drawn.
        this.count = -1;
        this.radius = 25;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public CircularButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.circleColor = "#3e3e3e";
        this.count = -1;
        this.radius = 25;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setCircleColor(String circleColor) {
        this.circleColor = circleColor;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    private int dpToPx(float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    /*
     * Draw the circle by paint
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int paddingTop = DensityUtils.dpToPx(context, radius);
        int paddingLeft = DensityUtils.dpToPx(context, radius);

        paint.setColor(Color.parseColor(circleColor));

        // For example, if radius 25 converts to 50 px, the circle is centered at (25, 25) with
        // radius 25 and touches the view's top and left edges.
        canvas.drawCircle(paddingLeft / 2, paddingTop / 2, Math.min(paddingTop / 2, paddingLeft / 2), paint);

        if (count > 0) {
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(dpToPx(8));

            Paint.FontMetrics fm = paint.getFontMetrics();
            // Offset from the vertical middle of the text to its baseline, so the number is
            // centered on the circle's y coordinate.
            float marginY = ((fm.bottom - fm.top) / 2 - fm.bottom);

            canvas.drawText(String.valueOf(count), dpToPx(radius / 2), dpToPx(radius / 2) + marginY, paint);
        }
    }

}
