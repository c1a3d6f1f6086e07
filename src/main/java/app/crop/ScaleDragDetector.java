/*
 * Feeds each touch event first to a platform ScaleGestureDetector, whose pinch factor goes to the
 * listener. It then tracks one active pointer for drags, and the line between the first two
 * pointers for rotation. A drag begins only once movement passes the touch slop, and drag
 * callbacks are held back while a pinch is in progress. A VelocityTracker obtained on each down
 * measures the fling on up, and recycle releases it on up and cancel. The enable flags gate only
 * the callbacks, not the tracking.
 */
package app.crop;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Turns touch events into drags, flings, pinch scales and two-finger rotations for a
 * ScaleDragListener. Drag deltas are in view pixels; fling velocities are negated (pixels per
 * second in scroll-offset direction), as FlingScroller expects; rotation is reported in degrees
 * turned since the previous event.
 */
public class ScaleDragDetector {

    public interface ScaleDragListener {
        void onDrag(float dx, float dy);

        void onFling(float startX, float startY, float velocityX, float velocityY);

        void onScale(float scaleFactor, float focusX, float focusY);

        void onRotate(float degrees);
    }

    private final ScaleDragListener listener;
    private final ScaleGestureDetector scaleDetector;
    private final float touchSlop;
    private final float minFlingVelocity;
    /**
     * Obtained on ACTION_DOWN and released by recycle; null between gestures, hence the null
     * checks.
     */
    private VelocityTracker velocityTracker;
    private float lastTouchX;
    private float lastTouchY;
    private boolean dragging;
    /**
     * Pointer id whose coordinates drive the drag; -1 between gestures.
     */
    private int activePointerId = -1;
    /**
     * Angle in degrees of the line from the first to the second pointer at the previous event. NaN
     * when there is no two-finger baseline, which suppresses the next rotate callback.
     */
    private float lastAngle = Float.NaN;
    private boolean rotateEnabled = true;
    private boolean scaleEnabled = true;

    public static ScaleDragDetector create(Context context, ScaleDragListener listener) {
        return new ScaleDragDetector(context, listener);
    }

    private ScaleDragDetector(Context context, ScaleDragListener listener) {
        this.listener = listener;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        // A degenerate span can give a NaN or infinite factor. Returning false
                        // leaves the detector's baseline unchanged, so the next event measures
                        // from it.
                        if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                            return false;
                        }
                        if (scaleEnabled) {
                            ScaleDragDetector.this.listener.onScale(factor, detector.getFocusX(),
                                    detector.getFocusY());
                        }
                        // Returning true even while scaling is disabled consumes the step, so
                        // re-enabling does not deliver one large accumulated jump.
                        return true;
                    }
                });
    }

    public void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Runs before the switch so isInProgress already reflects this event when a drag is
        // suppressed below.
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                dragging = false;
                lastAngle = Float.NaN;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger sets the rotation baseline, so the first move reports only the
                // turn made since it touched down.
                lastAngle = angleOf(event);
                break;

            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() >= 2) {
                    float angle = angleOf(event);
                    if (rotateEnabled && !Float.isNaN(lastAngle) && !Float.isNaN(angle)) {
                        float delta = angle - lastAngle;
                        // keeps the turn between -180 and 180 across the atan2 wrap
                        if (delta > 180) {
                            delta -= 360;
                        } else if (delta < -180) {
                            // For example, moving from 170 to -170 degrees gives a raw delta of
                            // -340, which becomes +20.
                            delta += 360;
                        }
                        listener.onRotate(delta);
                    }
                    // Stored even when rotation is disabled or the old value was NaN, so the
                    // baseline stays current.
                    lastAngle = angle;
                }
                int index = event.findPointerIndex(activePointerId);
                // Falls back to the first pointer when the active id is not in this event.
                if (index < 0) {
                    index = 0;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                float dx = x - lastTouchX;
                float dy = y - lastTouchY;
                if (!dragging) {
                    // Slop is measured from the down point, because lastTouch does not advance
                    // until dragging starts. Once set, dragging stays true for the rest of the
                    // gesture.
                    dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }
                if (dragging) {
                    // During a pinch the drag step is swallowed, but the last point still
                    // advances, so no jump is reported when the pinch ends.
                    if (!scaleDetector.isInProgress()) {
                        listener.onDrag(dx, dy);
                    }
                    lastTouchX = x;
                    lastTouchY = y;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                int upIndex = event.getActionIndex();
                if (event.getPointerId(upIndex) == activePointerId) {
                    // another finger takes over the drag
                    int newIndex = upIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newIndex);
                    lastTouchX = event.getX(newIndex);
                    lastTouchY = event.getY(newIndex);
                }
                // Lifting any finger clears the rotation baseline, since the pair at indices 0 and
                // 1 may now be different fingers.
                lastAngle = Float.NaN;
                break;
            }

            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null) {
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    velocityTracker.addMovement(event);
                    // Units of 1000 give velocities in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity();
                    float vy = velocityTracker.getYVelocity();
                    // One axis at or above the platform minimum is enough; for example vx 50 and
                    // vy -900 flings whenever the minimum is 900 or less.
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= minFlingVelocity) {
                        listener.onFling(lastTouchX, lastTouchY, -vx, -vy);
                    }
                }
                // Recycled whether or not a fling fired.
                recycle();
                break;

            case MotionEvent.ACTION_CANCEL:
                recycle();
                break;
        }
        // Always claims the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    private void recycle() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        activePointerId = -1;
        lastAngle = Float.NaN;
    }

    private static float angleOf(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return Float.NaN;
        }
        // For example, a second finger straight below the first gives 90 degrees, because screen y
        // grows downward.
        double dx = event.getX(1) - event.getX(0);
        double dy = event.getY(1) - event.getY(0);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
