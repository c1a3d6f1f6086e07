/*
 * Reports measure passes and size changes to an optional listener. It also infers soft keyboard
 * visibility from large height changes and reports that to a separate listener.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.quarorix.in.util.DeviceUtils;

public class SizeChangeRelativeLayout extends RelativeLayout {
    private int keyboardThreshold;

    public SizeChangeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeChangeRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(measureListener != null){
            measureListener.onPreMeasure();
        }
        // onPreMeasure runs just before the children are measured, and onPostMeasure runs right
        // after.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(measureListener != null){
            measureListener.onPostMeasure();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if(measureListener != null){
            measureListener.onLayoutChanged(w, h, oldw, oldh);
        }
        // The 40dp threshold is computed lazily, on the first size change.
        if(keyboardThreshold == 0){
            keyboardThreshold = DeviceUtils.dpToPx(40.0F);
        }
        // The first layout has an old height of 0 and is skipped. With a 120px threshold (40dp at
        // 3x density), a height change from 2000 to 1200 shrinks by 800 and reports the keyboard
        // as visible; changes within the threshold report nothing.
        if(oldh != 0 && imeListener != null){
            if (oldh - h > keyboardThreshold) {
                //键盘弹起
                imeListener.onKeyboardVisibilityChanged(true);
            } else if (h - oldh > keyboardThreshold) {
                //键盘收起
                imeListener.onKeyboardVisibilityChanged(false);
            }
        }
    }

    public OnImeListener imeListener;
    public void setOnIMEListener(OnImeListener listener){
        this.imeListener = listener;
    }

    public interface OnImeListener{
        public void onKeyboardVisibilityChanged(boolean visible);
    }

    private OnMeasureListener measureListener;
    public void setOnMeasureListener(OnMeasureListener listener){
        this.measureListener = listener;
    }

    public interface OnMeasureListener{
        public void onPreMeasure();
        public void onLayoutChanged(int w, int h, int oldw, int oldh);
        public void onPostMeasure();
    }
}
