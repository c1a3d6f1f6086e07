/*
 * Draws a rule-of-thirds grid of white 1dp lines over its area once the grid is shown, and turns
 * the grid on at the first touch while still letting touches fall through. Calling
 * setIsEnableShowGrid(false) freezes the current state, because it makes setIsShowGrid do nothing.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.quarorix.in.util.DeviceUtils;

public class GridOverlayView extends View{

    private boolean showGrid;
    private boolean enableShowGrid = true;


    public GridOverlayView(Context context) {
        super(context);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.setBackgroundColor(Color.TRANSPARENT);
        if(!showGrid){
            return;
        }
        int width = this.getWidth();
        int height = this.getHeight();

        Paint paint = new Paint();
        paint.setDither(true);
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(DeviceUtils.dpToPx(1.0F));

        // Integer division places the lines at thirds: a height of 1000 gives rows at 333 and 666.
        canvas.drawLine(0, height / 3, width, height / 3, paint );
        canvas.drawLine(0, height * 2 / 3, width, height * 2 / 3,  paint);
        canvas.drawLine(width / 3, 0, width / 3, height, paint );
        canvas.drawLine(width * 2 / 3, 0, width * 2 / 3, height,  paint);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            setIsShowGrid(true);
        }
        // Returning false on the down event means the rest of the gesture is not delivered here,
        // so hiding the grid relies on a call to setIsShowGrid(false).
        return false;
    }

    public void setIsEnableShowGrid(boolean enable){
        this.enableShowGrid = enable;
    }

    public void setIsShowGrid(boolean show) {
        if(enableShowGrid){
            this.showGrid = show;
            invalidate();
        }
    }
}
