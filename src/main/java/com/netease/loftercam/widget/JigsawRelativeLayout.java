/*
 * Relative layout that reports when a touch begins anywhere inside it, through an optional
 * OnSelectedStateChangedListener, without changing how touches reach its children.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class JigsawRelativeLayout extends RelativeLayout {

    private OnSelectedStateChangedListener listener;

    public JigsawRelativeLayout(Context context) {
        super(context);
    }

    public JigsawRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JigsawRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Fires on the down event only, before the children see it. Returning the superclass
        // result leaves interception unchanged, and with no listener set nothing is called.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (listener != null) {
                listener.onSelectedStateChanged();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnSelectedStateChangedListener(OnSelectedStateChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 选中的回调
     */
    public interface OnSelectedStateChangedListener {
        void onSelectedStateChanged();
    }
}
