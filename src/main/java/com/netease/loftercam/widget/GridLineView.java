/*
 * Draws a rule-of-thirds grid over whatever lies beneath: two vertical and two horizontal
 * semi-transparent white lines split the view into nine equal cells, recomputed from the current
 * size on each draw.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GridLineView extends View{

    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GridLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.WHITE);
        // Must follow setColor, because setting an opaque color resets alpha to 255; 150 of 255
        // keeps the lines see-through.
        linePaint.setAlpha(150);
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();
        // Four lines of four floats each (x0, y0, x1, y1). A 300x600 view gets vertical lines at
        // x=100 and 200 and horizontal lines at y=200 and 400.
        float[] points=new float[16];
        points[0]=width/3f;
        points[1]=0;
        points[2]=width/3f;
        points[3]=height;
        points[4]=2*(width/3f);
        points[5]=0;
        points[6]=2*(width/3f);
        points[7]=height;
        points[8]=0;
        points[9]=height/3f;
        points[10]=width;
        points[11]=height/3f;
        points[12]=0;
        points[13]=2*(height/3f);
        points[14]=width;
        points[15]=2*(height/3f);
        canvas.drawLines(points, linePaint);
    }
}
