/*
 * Draws dashed guide lines through the center of the image rectangle during cropping, showing only
 * the axes on which the image center lines up with the frame center within one pixel. setRects
 * passes in both rectangles by reference, so each draw reads their current bounds. setShowLine
 * switches the guides on or off and redraws, but it is ignored until both rectangles exist. The
 * view never consumes touches, so gestures reach whatever lies beneath it.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.quarorix.in.util.DeviceUtils;

/*
    裁剪时绘制中心对齐参考线
     */
public class CropGuideView extends View{
    /**
     * Only setShowLine assigns this, so it can become true only after both rectangles are present.
     */
    boolean showLine;
    RectF frameRect, imageRect;

    public CropGuideView(Context context) {
        super(context);
    }

    private void drawCenterVertical(Canvas canvas, Paint paint){
        // The line sits at the image's center x and spans the full view height, not just the
        // image's extent.
        float vertical = (centerX(imageRect));
        Path mPath = new Path();
        mPath.moveTo(vertical, 0);
        mPath.lineTo(vertical, this.getHeight());
        canvas.drawPath(mPath, paint);
    }

    private void drawCenterHorizontal(Canvas canvas, Paint paint){
        float horizontal = centerY(imageRect);
        Path mPath = new Path();
        // 绘制为线
        mPath.moveTo(0, horizontal);
        mPath.lineTo(this.getWidth(), horizontal);
        canvas.drawPath(mPath, paint);
    }

    /**
     * Compares the two centers with a tolerance under one pixel. A frame center of (500, 500) and
     * an image center of (500.4, 620) differ by 0.4 in x and 120 in y, which gives mode 1, so only
     * the vertical guide is drawn.
     */
    private int getMode(){
        // 0 中心 x、y 都对齐，1 仅中心 x 对齐，2 仅中心 y 对齐，3 都不对齐
        if(Math.abs(centerX(frameRect) - centerX(imageRect)) < 1 && Math.abs(centerY(frameRect) - centerY(imageRect)) < 1){
            return 0;
        }else if(Math.abs(centerX(frameRect) - centerX(imageRect)) < 1 ){
            return 1;
        }else if(Math.abs(centerY(frameRect) - centerY(imageRect)) < 1){
            return 2;
        }else{
            return 3;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        if(showLine){
            // 绘制两条参考线，
            float[] intervals = new float[]{DeviceUtils.dpToPx(1.0F), DeviceUtils.dpToPx(1.0F)};
            DashPathEffect effect = new DashPathEffect(intervals, 0);

            Paint paint = new Paint();
            paint.reset();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(DeviceUtils.dpToPx(1.0F));
            paint.setColor(0xffdddddd);
            paint.setAntiAlias(true);
            paint.setPathEffect(effect);

            // Mode 3 matches no case, so nothing is drawn when neither center lines up.
            int mode = getMode();
            switch(mode){
                case 0:
                    drawCenterHorizontal(canvas, paint);
                    drawCenterVertical(canvas, paint);
                    break;
                case 1:
                    drawCenterVertical(canvas, paint);
                    break;
                case 2:
                    drawCenterHorizontal(canvas, paint);
                    break;
            }
        }else{
            canvas.drawColor(Color.TRANSPARENT);
        }
    }

    public void setShowLine(boolean showLine){
        // 还没设置好两个矩形，不show
        if(frameRect == null || imageRect == null){
            return;
        }
        this.showLine = showLine;
        invalidate();
    }

    private float centerX(RectF rect){
        return (rect.left + rect.right) / 2;
    }

    private float centerY(RectF rect){
        return (rect.top + rect.bottom) / 2;
    }

    public void setRects(RectF _frame, RectF _image){
        // 不拷贝了，需要的时候去问最新值
        frameRect = _frame;
        imageRect = _image;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
