/*
 * Keeps the stickers and the selected one, draws them in list order with the selected one framed,
 * and turns touch events into calls on the selected StickerView. A down event goes first to the
 * selected sticker's handles, and otherwise picks the topmost sticker under the finger. Later
 * moves drag that sticker with one finger, or scale and turn it about the fingers' midpoint with
 * two. The saved positions, spacing and angle carry over between events. When one of two fingers
 * lifts, dragging goes on from the finger that stays.
 */
package com.netease.loftercam.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.netease.loftercam.sticker.container.StickerContainer;
import com.netease.loftercam.sticker.geometry.GeometryUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Transparent layer over the picture that draws the stickers and lets the user pick one, drag it
 * with one finger, scale and turn it with two, and tap its delete or flip handle. Stickers sit
 * in view coordinates, so the image view matrix is the identity.
 */
public class StickerViewOverlay extends View implements StickerContainer {
    /**
     * Copy-on-write by default. The last element is drawn last, so it lies on top and is hit
     * first.
     */
    private List<StickerView> mStickerList = new CopyOnWriteArrayList<StickerView>();
    /**
     * Null when nothing is selected. Only this sticker takes handle taps and moves.
     */
    private StickerView mCurStickerView;
    private boolean forceSingleSelection;
    private boolean touchEnabled = true;
    /**
     * Last one-finger position, the base of each drag step.
     */
    private float lastX;
    private float lastY;
    /**
     * Finger spacing and angle at the last two-finger event. A spacing of 0 means there is no
     * baseline yet.
     */
    private double lastDistance;
    private double lastAngle;

    public StickerViewOverlay(Context context) {
        super(context);
    }

    public StickerViewOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerViewOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * When true, a tap beside every sticker keeps the current one selected.
     */
    public void setForceSingleSelection(boolean forceSingleSelection) {
        this.forceSingleSelection = forceSingleSelection;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public List<StickerView> getmStickerList() {
        return mStickerList;
    }

    public void setmStickerList(List<StickerView> stickerList) {
        // Null becomes an empty list. A selection that is not in the new list is dropped.
        mStickerList = stickerList != null ? stickerList : new CopyOnWriteArrayList<StickerView>();
        if (!mStickerList.contains(mCurStickerView)) {
            mCurStickerView = null;
        }
        invalidate();
    }

    public StickerView getmCurStickerView() {
        return mCurStickerView;
    }

    public void setSelectedStickerView(StickerView stickerView) {
        mCurStickerView = stickerView;
        invalidate();
    }

    public void addStickerView(StickerView stickerView) {
        mStickerList.add(stickerView);
        invalidate();
    }

    public void removeSelectedSticker() {
        if (mCurStickerView != null) {
            mStickerList.remove(mCurStickerView);
            mCurStickerView = null;
            invalidate();
        }
    }

    @Override
    public Matrix getImageViewMatrix() {
        // Identity, because sticker positions are already in this view's coordinates.
        return new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerView sticker : mStickerList) {
            // Stickers are compared by identity, so only the current object is framed.
            sticker.draw(canvas, sticker == mCurStickerView);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets views below receive the event.
        if (!touchEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX();
                float y = event.getY();
                // Handles come before sticker bodies: a hit calls the listener and ends this down
                // event at once.
                if (mCurStickerView != null) {
                    int handle = mCurStickerView.handleAt(x, y);
                    if (handle != StickerView.HANDLE_NONE) {
                        mCurStickerView.onHandle(handle);
                        invalidate();
                        return true;
                    }
                }
                StickerView touched = null;
                // Searched from the end of the list, so the sticker drawn on top wins where
                // stickers overlap.
                for (int i = mStickerList.size() - 1; i >= 0; i--) {
                    if (mStickerList.get(i).contains(x, y)) {
                        touched = mStickerList.get(i);
                        break;
                    }
                }
                // A tap on empty space clears the selection, unless forceSingleSelection keeps it.
                if (touched != null || !forceSingleSelection) {
                    mCurStickerView = touched;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // The baseline is set only when exactly two fingers are down, so a third finger
                // sets none.
                if (event.getPointerCount() == 2) {
                    lastDistance = distance(event);
                    lastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mCurStickerView == null) {
                    return true;
                }
                // With more fingers down, only the first two are used.
                if (event.getPointerCount() >= 2) {
                    double distance = distance(event);
                    double angle = angle(event);
                    // After a finger lifts, lastDistance is 0, so the first two-finger move only
                    // records a new baseline and does not jump.
                    if (lastDistance > 0) {
                        // the turn since the last move, taken the short way round
                        double turn = (lastAngle - angle + 540) % 360 - 180;
                        // Spacing 150 after 100 scales by 1.5. lastAngle 350 and angle 10 give
                        // (880 % 360) - 180 = -20 rather than -340.
                        mCurStickerView.scaleAndRotate((float) (distance / lastDistance),
                                (float) turn,
                                (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    }
                    lastDistance = distance;
                    lastAngle = angle;
                } else {
                    // Moves by the change since the last event, then takes the new position as the
                    // base.
                    mCurStickerView.translate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger left on screen goes on dragging from where it is
                int up = event.getActionIndex();
                // Only fingers 0 and 1 are considered. If finger 0 lifts, finger 1 stays;
                // otherwise finger 0 stays.
                int stay = up == 0 ? 1 : 0;
                lastX = event.getX(stay);
                lastY = event.getY(stay);
                // The next two-finger move then takes a fresh baseline instead of scaling against
                // an old spacing.
                lastDistance = 0;
                return true;
            default:
                return true;
        }
    }

    private static double distance(MotionEvent event) {
        return GeometryUtils.distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    private static double angle(MotionEvent event) {
        return GeometryUtils.angleWithStep(event.getX(0), event.getY(0), event.getX(1), event.getY(1), 0);
    }
}
