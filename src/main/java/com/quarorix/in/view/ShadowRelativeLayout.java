/*
 * Draws a white shape beneath its children that casts a shadow, covering the area inside the
 * padding, with optional rounded corners. The shadow comes from a shadow layer on a shared paint,
 * which applyShadow sets from the current color, radius and offsets. The setters only store
 * values, so applyShadow must be called after them for the values to take effect. Only the
 * two-argument constructor reads the styled attributes and applies the shadow.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.resources.StyleableRes;
import com.quarorix.in.util.DeviceUtils;

public class ShadowRelativeLayout extends RelativeLayout {

    private int shadowColor;
    private float shadowX;
    private float shadowY;
    private float shadowRadius;
    private float cornerRadius;
    private Paint shadowPaint = new Paint();
    private boolean shadowEnabled = true;

    /**
     * Leaves every shadow value at zero and sets no shadow layer until applyShadow is called.
     */
    public ShadowRelativeLayout(Context context) {
        super(context);
    }

    /**
     * shadow
     */
    public void applyShadow() {
        shadowPaint.setColor(0xffffffff);
        shadowPaint.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
        shadowPaint.setAntiAlias(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 阴影需要软件层绘制
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, shadowPaint);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The shape is drawn before super.dispatchDraw, so the children paint on top of it.
        if(shadowEnabled){
            int pl = getPaddingLeft();
            int pt = getPaddingTop();
            int pr = getPaddingRight();
            int pb = getPaddingBottom();
            RectF rectF = new RectF();
            rectF.left = pl;
            // Only the rounded shape has its top moved down by 1dp; the plain rectangle below uses
            // the unshifted padding edges.
            rectF.top = pt + DeviceUtils.dpToPx(1.0F);
            rectF.right = getWidth() - pr;
            rectF.bottom = getHeight() - pb;

            // Radii below 0.01 count as no rounding.
            if(cornerRadius < 0.01){
                canvas.drawRect(pl, pt, getWidth() - pr, getHeight() - pb, shadowPaint);
            }else{
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, shadowPaint);
            }
        }

        super.dispatchDraw(canvas);
    }

    public void setCornerRadius(float radius){
        this.cornerRadius = radius;
    }

    public void setShadowColor(int color) {
        this.shadowColor = color;
    }

    public void setShadowEnable(boolean enable) {
        this.shadowEnabled = enable;
    }

    public void setShadowRadius(float radius) {
        this.shadowRadius = radius;
    }

    public void setShadowX(float x) {
        this.shadowX = x;
    }

    public void setShadowY(float y) {
        this.shadowY = y;
    }

    public ShadowRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.Shadow);
        // Defaults when no attributes are given: color 0xffdddddd, radius 10dp, no corner rounding
        // and no offset.
        shadowColor = typedArray.getColor(
                StyleableRes.Shadow_lofterin_shadowColor, 0xffdddddd
        );
        typedArray.getColor(
                StyleableRes.Shadow_lofterin_bgColor, 0xf2ffffff
        );
        shadowRadius = typedArray.getDimension(StyleableRes.Shadow_lofterin_shadowRadius, DeviceUtils.dpToPx(10.0F));
        cornerRadius = typedArray.getDimension(StyleableRes.Shadow_lofterin_cornerRadius, 0);

        shadowX = typedArray.getDimension(StyleableRes.Shadow_lofterin_shadowX, 0);
        shadowY = typedArray.getDimension(StyleableRes.Shadow_lofterin_shadowY, 0);
        typedArray.recycle();

        applyShadow();
    }

    /**
     * Reads no attributes and does not apply the shadow, so the paint has no shadow layer until
     * applyShadow is called.
     */
    public ShadowRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
