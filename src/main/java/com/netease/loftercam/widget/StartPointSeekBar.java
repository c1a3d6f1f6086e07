/*
 * Horizontal seek bar drawn on a canvas, whose value range may straddle zero. The position is kept
 * as normalizedValue in 0..1: touches map x pixels to it, and normalizedToValue maps it to the
 * Integer range set by setRange, also caching the result as currentValue. When the minimum is 0,
 * the bar fills from the left end to the thumb; otherwise it is drawn split around the center with
 * a tick, filling from the zero point toward the thumb. A SeekBarListener gets values during the
 * gesture and a stop call on lift.
 */
package com.netease.loftercam.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ezxr.loftercam.R;

import java.math.BigDecimal;

public class StartPointSeekBar extends View {
    /**
     * Marks that no pointer is being tracked yet.
     */
    private static final int INVALID_POINTER_ID = 255;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap thumbBitmap;
    private float thumbWidth;
    private float thumbHalfWidth;
    private float thumbHalfHeight;
    private float barHeight;
    /**
     * Horizontal inset at both ends; with 0 the track spans the full view width, and every pixel
     * conversion subtracts it.
     */
    private float padding = 0;

    /**
     * Thumb position as a fraction of the track, 0 at the left and 1 at the right; it starts in
     * the middle.
     */
    private double normalizedValue = 0.5;

    /**
     * setRange chooses the mode: 0 when the minimum is 0, and 1 otherwise.
     */
    private int mode = 1; // 0: left to right; 1: left and right

    private Integer minValue;

    private double maxRaw;

    private double minRaw;

    /**
     * When true, the listener hears every move; otherwise moves are not reported.
     */
    private boolean notifyOnMove = true;

    public final int progressColor = Color.argb(0xFF, 20, 199, 127);

    // pressed touch point id
    private int activePointerId = INVALID_POINTER_ID;

    /**
     * Upper cap on the measured width; 0, or a value at least as large as the offered width,
     * leaves the offered width.
     */
    private int defaultWidth = 0;

    private float lastTouchX;

    /**
     * Last value computed by normalizedToValue; any call to it, including those from onDraw,
     * refreshes this field.
     */
    private int currentValue = 0;

    /**
     * Chosen from the minimum's boxed type; minValue is always an Integer here, so it resolves to
     * INTEGER.
     */
    private final NumberType numberType;

    private SeekBarListener listener;
    private boolean pressedOnThumb;
    /**
     * Set on every touch-down and by moves that cross the slop; while it is set, moves update the
     * value directly.
     */
    private boolean dragging;
    /**
     * Minimum x travel in pixels before a move that is not yet dragging starts a drag.
     */
    private int touchSlop;


    /**
     * Builds a bar for the given range; the thumb bitmap's width sets thumbHalfWidth for hit tests
     * and clamping, and its height becomes the view's height in onMeasure.
     */
    public StartPointSeekBar(Integer minValue, Integer maxValue, Context context) {
        super(context);
        setRange(minValue, maxValue);
        this.numberType =
                NumberType.fromNumber(minValue);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setBackgroundColor(getResources().getColor(R.color.ps_background_white));
        // init thumb
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ps_thumb);
        thumbWidth = thumbBitmap.getWidth() ;
        thumbHalfWidth = 0.5f * thumbWidth;
        thumbHalfHeight = 0.5f * thumbBitmap.getHeight();
        // init bar height
        barHeight = dpToPx(2f);
        initTouchSlop();
    }

    /**
     * XML constructor; it always uses the range 0..100, so the bar starts in left-to-right mode
     * until setRange is called.
     */
    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRange(0, 100);
        this.numberType =
                NumberType.fromNumber(minValue);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setBackgroundColor(getResources().getColor(R.color.ps_background_white));
        // init thumb
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ps_thumb);
        thumbWidth = thumbBitmap.getWidth() ;
        thumbHalfWidth = 0.5f * thumbWidth;
        thumbHalfHeight = 0.5f * thumbBitmap.getHeight();
        // init bar height
        barHeight = dpToPx(2f);
        initTouchSlop();
    }

    /**
     * Reads the x of the tracked pointer, not the first one, and moves the thumb there;
     * pixelToNormalized clamps it to 0..1.
     */
    private final void setValueFromTouch(MotionEvent ev) {
        setNormalizedValue(pixelToNormalized(ev.getX(ev
                .findPointerIndex(activePointerId))));
    }

    /**
     * Stops the parent from taking over the gesture once the bar handles it.
     */
    private void requestParentNoIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private final void initTouchSlop() {
        ViewConfiguration vc =
                ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
    }

    /**
     * Only the minimum decides the mode: -100..100 gives mode 1 (zero-based, split track), while
     * 0..100 gives mode 0.
     */
    public void setRange(Integer minValue, Integer maxValue) {
        this.minValue = minValue;
        this.minRaw = minValue.doubleValue();
        this.maxRaw = maxValue.doubleValue();
        if(minValue != 0){
            this.mode = 1;
        }else
            this.mode = 0;
    }

    /**
     * Returns the value from the latest normalizedToValue call rather than recomputing it.
     */
    public int getCurrentSeekValue() {
        return currentValue;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Mode 0 draws a grey track across the width, then the fill between the pixel of value 0
        // and the thumb; the if/else orders left and right so the rectangle is never inverted.
        if(mode == 0){
            RectF rectF = new RectF(padding, (getHeight() - barHeight) * 0.5f, getWidth()
                    - padding, (getHeight() + barHeight) * 0.5f);
            paint.setColor(0xffd5d5d5); //BACKGROUND COLOR
            canvas.drawRect(rectF, paint);

            if (normalizedToPixel(valueToNormalized(0.0d)) < normalizedToPixel(normalizedValue)) {
                rectF.left = normalizedToPixel(valueToNormalized(0.0d));
                rectF.right = normalizedToPixel(normalizedValue);
            } else {
                rectF.right = normalizedToPixel(valueToNormalized(0.0d));
                rectF.left = normalizedToPixel(normalizedValue);
            }

            paint.setColor(progressColor);
            canvas.drawRect(rectF, paint);

        }else if(mode == 1){
            // Mode 1 draws two grey halves with a 3 dp gap on each side of the horizontal center.
            paint.setColor(0xffd5d5d5);
            canvas.drawRect(new RectF(getWidth()/2+ dpToPx(3f), (getHeight() - barHeight) * 0.5f, getWidth(), (getHeight()+ barHeight) * 0.5f), paint);

            RectF rect = new RectF(0, (getHeight() - barHeight) * 0.5f, getWidth()/2- dpToPx(3f), (getHeight()+ barHeight) * 0.5f);
            canvas.drawRect(rect, paint);

            // The fill starts 3 dp past the zero pixel, outside the gap, and is empty when the
            // thumb is inside that gap. For example, range -100..100 on a 600 px bar puts zero at
            // 300 px, and value 50 (normalized 0.75) fills from 300 px + 3 dp to 450 px.
            if(normalizedToValue(normalizedValue).intValue() != 0) {
                if (normalizedToPixel(valueToNormalized(0d)) + dpToPx(3f) < normalizedToPixel(normalizedValue)) {
                    rect.left = normalizedToPixel(valueToNormalized(0d)) + dpToPx(3f);
                    rect.right = normalizedToPixel(normalizedValue);
                } else if (normalizedToPixel(valueToNormalized(0d)) - dpToPx(3f) > normalizedToPixel(normalizedValue)) {
                    rect.right = normalizedToPixel(valueToNormalized(0d)) - dpToPx(3f);
                    rect.left = normalizedToPixel(normalizedValue);
                } else {
                    rect.setEmpty();
                }

                paint.setColor(progressColor);
                canvas.drawRect(rect, paint);
            }
            // A small tick, 2 dp wide and 6 dp tall, marks the horizontal center.
            RectF centerRect = new RectF(getWidth()/2- dpToPx(1f), getHeight()/2- dpToPx(3f), getWidth()/2+ dpToPx(1f), getHeight()/2+ dpToPx(3f));
            paint.setColor(0xffd5d5d5);
            canvas.drawRect(centerRect, paint);
        }


        // The thumb is drawn last so it sits over the track.
        drawThumb(normalizedToPixel(normalizedValue), canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {

        // 500 px is used only when the parent gives no width limit.
        int width = 500;

        if (View.MeasureSpec.getMode(widthMeasureSpec)
                != View.MeasureSpec.UNSPECIFIED) {
            width = View.MeasureSpec.getSize(widthMeasureSpec);
            if (defaultWidth > 0 && defaultWidth < width) {
                width = defaultWidth;
            }
        }

        // The height always matches the thumb bitmap, so the thumb fits exactly vertically.
        setMeasuredDimension(width, thumbBitmap.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A disabled bar returns false and so receives no further events of the gesture.
        if (!isEnabled()) {
            return false;
        }

        int pointerIndex;

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                activePointerId = ev.getPointerId(ev
                        .getPointerCount() - 1);
                pointerIndex = ev.findPointerIndex(activePointerId);
                lastTouchX = ev.getX(pointerIndex);
                pressedOnThumb = isTouchOnThumb(lastTouchX);

                // A press away from the thumb reports the value before the jump, then counts as
                // on-thumb so later moves are followed; with no listener, the flag stays false and
                // moves are ignored.
                if(!pressedOnThumb){
                    if (listener != null) {
                        listener.onValueChanged(this,normalizedToValue(normalizedValue) );
                        pressedOnThumb = true;
                    }
                }
                setPressed(true);
                invalidate();

                // Every press starts a drag and jumps the thumb to the touch point, whether or not
                // it hit the thumb.
                startDragging();
                setValueFromTouch(ev);
                requestParentNoIntercept();
                break;

            case MotionEvent.ACTION_MOVE:
                if (pressedOnThumb) {
                    float touchXInSlider = ev.getX(ev.findPointerIndex(activePointerId));
                    if (dragging) {
                        setValueFromTouch(ev);
                    } else if (Math.abs(touchXInSlider-lastTouchX) > touchSlop) {
                        setPressed(true);
                        invalidate();
                        startDragging();
                        setValueFromTouch(ev);
                        requestParentNoIntercept();
                    }
                    if (notifyOnMove && listener != null) {
                        listener.onValueChanged(this,normalizedToValue(normalizedValue) );
                    }
                }
                break;

            // A lift always takes the value at the lift point; a tap that never dragged is briefly
            // put into the dragging state so the value still comes from the touch.
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    setValueFromTouch(ev);
                    stopDragging();
                    setPressed(false);
                } else {
                    startDragging();
                    setValueFromTouch(ev);
                    stopDragging();
                }
                pressedOnThumb = false;
                invalidate();
                // On lift, the listener gets the final value first, then onStopTracking.
                if (listener != null) {
                    listener.onValueChanged(this, normalizedToValue(normalizedValue));
                    listener.onStopTracking(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger down takes over tracking, and its x becomes the new reference
                // for the slop check.
                final int index = ev.getPointerCount() - 1;
                lastTouchX = ev.getX(index);
                activePointerId = ev.getPointerId(index);
                invalidate();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(ev);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel leaves the value where it was and only clears the drag state.
                if (dragging) {
                    stopDragging();
                    // to cancel all pressed state
                    setPressed(false);
                }
                invalidate();
                break;
        }

        // Always true, so the bar keeps receiving the rest of the gesture.
        return true;
    }

    public void setDefaultWidth(int dw) {
        defaultWidth = dw;
    }


    /**
     * Only the lower bound is enforced here; touch input arrives already clamped to 0..1 by
     * pixelToNormalized.
     */
    public void setNormalizedValue(double value) {
        normalizedValue = Math.max(0, value);
        invalidate();
    }

    public void setOnSeekBarChangeListener(SeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * Takes a value in range units; with range -100..100, for example, 50 becomes (50 + 100) / 200
     * = 0.75.
     */
    public void setProcessValue(int value) {
        normalizedValue = valueToNormalized(value);
        invalidate();
    }

    public void setThumbImage(String name){
        // Looks the drawable up by name in a fixed package, and an unknown name gives id 0 and
        // keeps the current thumb. inScaled false keeps the bitmap at its stored pixel size
        // instead of scaling it for screen density.
        int resId = getResources().getIdentifier(name, "drawable","com.netease.loftercam.activity");
        if(resId != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            thumbBitmap = BitmapFactory.decodeResource(getResources(), resId, options);
            thumbWidth = thumbBitmap.getWidth() ;
            thumbHalfWidth = 0.5f * thumbWidth;
            thumbHalfHeight = 0.5f * thumbBitmap.getHeight();
        }
    }


    /**
     * onValueChanged receives the value in range units, as produced by normalizedToValue;
     * onStopTracking follows each lift.
     */
    public interface SeekBarListener {
        public void onStopTracking(StartPointSeekBar bar);

        public void onValueChanged(StartPointSeekBar bar,Integer p);
    }

    // convert touch position x to normalized value
    private double pixelToNormalized(float screenCoord) {
        // With no usable track width the result is 0, avoiding division by zero or by a negative
        // span.
        if (getWidth() <= 2 * padding) {
            return 0d;
        } else {
            double result = (screenCoord - padding)
                    / (getWidth() - 2 * padding);
            // Touches left or right of the track clamp to 0 or 1.
            return Math.min(1d, Math.max(0d, result));
        }
    }

    // convert normalized value to value
    private Integer normalizedToValue(double normalized) {
        // Also stores the result in currentValue. The Integer cast matches numberType INTEGER, and
        // the int conversion truncates toward zero: for range -100..100, normalized 0.7525 gives
        // 50.5, stored as 50.
        return currentValue = (Integer) numberType.toNumber(minRaw + normalized * (maxRaw - minRaw));
    }

    // convert value to normalized value
    private double valueToNormalized(double value) {
        if (0.0d == maxRaw - minRaw) { // prevent division by zero, simply return 0.
            return 0.0d;
        } else {
            return (value - minRaw) / (maxRaw - minRaw);
        }
    }

    void stopDragging() {
        dragging = false;
    }

    private int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds positive results; for example, 3 dp at density 2.75
        // is 8.25 + 0.5, giving 8 px.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A touch counts as on the thumb when it lies within half the thumb's width of the thumb
     * center.
     */
    private boolean isTouchOnThumb(float screenCoord) {
        return isNearValue(screenCoord, normalizedValue);
    }

    private final void handlePointerUp(MotionEvent ev) {
        // Extracts the index of the lifted pointer from the action bits.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose
            // a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastTouchX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    void startDragging() {
        dragging = true;
    }

    /**
     * Maps a boxed number type to the conversion used when turning a double back into a value of
     * that type.
     */
    private enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        public static <E extends Number> StartPointSeekBar.NumberType fromNumber(E value) {
            if (value instanceof Long) {
                return LONG;
            }
            if (value instanceof Double) {
                return DOUBLE;
            }
            if (value instanceof Integer) {
                return INTEGER;
            }
            if (value instanceof Float) {
                return FLOAT;
            }
            if (value instanceof Short) {
                return SHORT;
            }
            if (value instanceof Byte) {
                return BYTE;
            }
            if (value instanceof BigDecimal) {
                return BIG_DECIMAL;
            }
            // Types other than the seven listed are rejected.
            throw new IllegalArgumentException("Number class '" + value.getClass().getName()
                    + "' is not supported");
        }

        public Number toNumber(double value) {
            switch (this) {
                case LONG:
                    // The casts truncate toward zero; BIG_DECIMAL keeps the exact binary value of
                    // the double.
                    return (long) value;
                case DOUBLE:
                    return value;
                case INTEGER:
                    return (int) value;
                case FLOAT:
                    return (float) value;
                case SHORT:
                    return new Short((short) value);
                case BYTE:
                    return (byte) value;
                case BIG_DECIMAL:
                    return new BigDecimal(value);
                default:
                    throw new InstantiationError("can't convert " + this + " to a Number object");
            }
        }
    }

    // check if touch is on thumb, input in screen coordinate
    private boolean isNearValue(float screenCoord, double value) {
        // Compares in pixels, so the hit zone is as wide as the thumb bitmap.
        float diff = Math.abs(screenCoord - normalizedToPixel(value));
        return diff <= thumbHalfWidth ;
    }

    private float normalizedToPixel(double normalizedCoord) {

        // Inverse of pixelToNormalized: 0 maps to the left padding edge and 1 to the right one.
        return (float) (padding + (getWidth() - 2 * padding) * normalizedCoord);
    }

    private void drawThumb(float screenCoord, Canvas canvas) {
        if (thumbBitmap != null) {
            // clamp keeps the whole bitmap inside the view, so near the ends the thumb stops short
            // of the true position.
            canvas.drawBitmap(thumbBitmap,
                    clamp(screenCoord, thumbHalfWidth, 0, getWidth()) - thumbHalfWidth,
                    (getHeight() * 0.5f) - thumbHalfHeight, paint);
        }
    }

    // keeps value so that value - half and value + half stay within [min, max]
    private float clamp(float value, float half, float min,
                        float max) {
        // For example, max 600 and half 20 turn 590 into 580, so the bitmap spans 560 to 600.
        if (value - half <= min) {
            return min + half;
        }
        if (value + half >= max) {
            return max - half;
        }
        return value;
    }
}
