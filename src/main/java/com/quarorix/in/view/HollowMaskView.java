/*
 * Covers its area with a solid layer color and punches a centered transparent square or circle
 * through it, sized as a fraction of the view width. The hole is cut inside an offscreen layer, so
 * the clearing affects only the mask and not what the view is drawn over. The setters only store
 * values and do not redraw, so changes appear on the next draw.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

public class HollowMaskView extends View{
    private boolean enableHollow;
    private float hollowScale;
    private int hollowType;
    private int layerColor = Color.WHITE;
    public HollowMaskView(Context context) {
        super(context);
    }

    public boolean getEnableHollow(){
        return enableHollow;
    }

    public float getHollowScale(){
        return hollowScale;
    }

    public int getHollowType(){
        return hollowType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width, height;
        width = this.getMeasuredWidth();
        height = this.getMeasuredHeight();

        Rect itemRect = new Rect(0, 0, width, height);

        // With hollowing off nothing is drawn at all, not even the layer color.
        if(!enableHollow){
            this.setBackgroundColor(0x00000000);
            return ;
        }

        // Get layer
        int layer = canvas.saveLayer(itemRect.left, itemRect.top,
                itemRect.right, itemRect.bottom, null, Canvas.ALL_SAVE_FLAG);

        // Cal
        int hollowSize = (int) (width * hollowScale);

        // Layer
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(layerColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(itemRect, paint);

        Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setColor(0xffff0000);
        clearPaint.setStyle(Paint.Style.FILL);
        // SRC_OUT keeps the source only where the destination is empty, so over the filled layer
        // it yields full transparency; the red color matters only for its alpha.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        // For width 1000, height 1600 and scale 0.6, the hole is 600 wide, with its left edge at
        // 200 and its top at 500.
        int verticalMargin = (width - hollowSize) / 2;
        int hollowTop = (height - hollowSize) / 2;

        // Types other than 0 (square) and 1 (circle) leave the layer uncut.
        switch(hollowType){
            case 0:
                canvas.drawRect(verticalMargin, hollowTop,
                        verticalMargin + hollowSize, hollowTop + hollowSize, clearPaint);
                break;
            case 1:
                int radius = hollowSize / 2;
                canvas.drawCircle(verticalMargin + radius, hollowTop + radius, radius, clearPaint);
                break;
        }
        canvas.restoreToCount(layer);
    }

    public void setEnableHollow(boolean enable){
        this.enableHollow = enable;
    }

    public void setHollowScale(float factor){
        this.hollowScale = factor;
    }

    public void setHollowType(int type){
        this.hollowType = type;
    }

    public void setLayerColor(int color){
        this.layerColor = color;
    }
}
