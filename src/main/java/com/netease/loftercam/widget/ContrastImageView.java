/*
 * Turns touch into a press-and-hold toggle: a finger down calls showOriginal on the listener, and
 * lifting the finger or a cancelled gesture calls showEdited. With no listener set, touches are
 * still consumed but nothing happens.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image view that reports press and release to its listener
 *
 */
public class ContrastImageView extends ImageView {

    private OriginToggleListener originListener;

    /**
     * Listener controls the toggle between the edited photo and the original
     *
     */
    public interface OriginToggleListener {
        void showEdited();

        void showOriginal();
    }

    public ContrastImageView(Context context) {
        super(context);
    }

    public ContrastImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnOriginListener(OriginToggleListener listener) {
        this.originListener = listener;
    }

    /**
     * Always returns true so the view keeps receiving the gesture. Returning false on ACTION_DOWN
     * would stop the later ACTION_UP from arriving and leave the original shown. super is not
     * called, so ImageView's own click handling is bypassed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (originListener != null) {
                    originListener.showOriginal();
                }
                break;
            case MotionEvent.ACTION_UP:
            // Cancel is treated like a release, so a gesture taken over by a parent still restores
            // the edited image.
            case MotionEvent.ACTION_CANCEL:
                if (originListener != null) {
                    originListener.showEdited();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
