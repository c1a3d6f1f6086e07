/*
 * A pinch-zoom, pan and fling image view that works by building one transform from two matrices.
 * `setBaseMatrix` fits the drawable to the padded view area according to the `scaleType` field,
 * while every user gesture is post-applied to `supportMatrix`. Touch events pass through `onTouch`
 * to a GestureDetector, which handles taps, double taps and long press, and to a
 * ScaleDragDetector, which calls back `onDrag`, `onScale`, `onFling` and `onRotate`. After each
 * drag or zoom, `translateIntoBounds` aligns or clamps the image to the view and records
 * `scrollEdge`, and `setImageViewMatrix` then applies the result and reports the display
 * rectangle. Flings animate through a self-reposting `FlingRunnable`, and layout changes rebuild
 * the base matrix.
 */
package app.crop;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class ImageViewTouch extends ImageViewTouchBase implements View.OnTouchListener, ScaleDragDetector.ScaleDragListener, GestureDetector.OnDoubleTapListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Works in scroll coordinates, where a position is the negated display-rect offset. Each frame
     * moves `supportMatrix` by the change since the last frame and reposts itself until the
     * scroller stops.
     */
    private class FlingRunnable implements Runnable {

        private int lastX;
        private int lastY;
        private final FlingScroller scroller;

        public FlingRunnable(Context context) {
            scroller = FlingScroller.create(context);
        }

        public void stop() {
            scroller.forceFinished(true);
        }

        @Override
        public void run() {

            // Once the scroller has finished, this return ends the repost chain, so `stop()` halts
            // the animation on the next frame.
            if (scroller.isFinished()) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                int newX = scroller.getCurrX();
                int newY = scroller.getCurrY();
                // The scroller x is -left, so a step from 200 to 210 means the image moves 10 px
                // left: the translation is 200 - 210 = -10.
                supportMatrix.postTranslate(lastX - newX, lastY - newY);
                setImageViewMatrix(getImageViewMatrix());
                lastX = newX;
                lastY = newY;
                ImageViewTouch.this.postOnAnimation(this);
            }
        }

        /**
         * The scroll range on each axis is 0 to the overflow when the image is larger than the
         * view. For example, a 1500 px wide image in a 1000 px view gives 0..500, and a left edge
         * of -200 starts the fling at 200. On an axis where the image fits, the range collapses to
         * the current position, so that axis cannot move.
         */
        public void startFling(int vx, int vy, int viewWidth, int viewHeight) {
            RectF rectf = getDisplayRect();
            if (rectf == null) {
                return;
            }

            int l = Math.round(-rectf.left);
            int minX;
            int maxX;
            if ((float) viewWidth < rectf.width()) {
                minX = 0;
                maxX = Math.round(rectf.width() - (float) viewWidth);
            } else {
                maxX = minX = l;
            }
            int t = Math.round(-rectf.top);
            int minY;
            int maxY;
            if ((float) viewHeight < rectf.height()) {
                minY = 0;
                maxY = Math.round(rectf.height() - (float) viewHeight);
            } else {
                maxY = minY = t;
            }
            lastX = l;
            lastY = t;
            // No fling starts when both positions already equal their maximums, for example when
            // the image fits the view on both axes.
            if (l != maxX || t != maxY) {
                scroller.fling(l, t, vx, vy, minX, maxX, minY, maxY, 0, 0);
            }
        }

    }

    /**
     * Turns a detected long press into the view's standard long-click handling.
     */
    private class LongPressListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            performLongClick();
        }
    }

    /**
     * `onFingerStateChanged` receives true on ACTION_DOWN and false on ACTION_UP or ACTION_CANCEL,
     * and `onMotion` fires before each drag, scale or rotate is applied.
     */
    public static interface FingerDownListener {
        void onTransform(RectF cropRect, RectF imageRect);

        void onFingerStateChanged(boolean down);

        void onMotion();
    }

    private boolean allowParentIntercept = true;
    protected FingerDownListener fingerDownListener;
    private GestureDetector gestureDetector;
    /**
     * `zoomHelper` is created only if this is true when `initialize` runs.
     */
    private boolean helperEnabled = false;
    /**
     * These hold the layout bounds as of the last base-matrix rebuild in `onGlobalLayout`. They
     * start at 0, so the first layout with non-zero bounds triggers a rebuild.
     */
    private int lastBottom;
    private int lastLeft;
    private int lastRight;
    private int lastTop;
    private FlingRunnable flingRunnable;
    private MatrixChangeHelper.MatrixChangeListener matrixChangeListener;
    private TouchGestureHelper zoomHelper;
    /**
     * `computeDisplayRect` fills and returns this single instance, so each call overwrites the
     * rectangle an earlier caller received. A caller must copy it to keep it.
     */
    private final RectF workingRect = new RectF();
    /**
     * Set by a double-tap zoom-in and cleared by the double tap that zooms back out.
     */
    private boolean doubleTapZoomed;
    private ScaleDragDetector mScaleDragDetector;
    private boolean zoomable;
    /**
     * This field, not the ImageView's own scale type, decides how `setBaseMatrix` fits the
     * drawable and how `translateIntoBounds` aligns an axis that fits inside the view.
     */
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    // Edge the image touches horizontally: 0 left, 1 right, 2 both, -1 neither
    private int scrollEdge = 2;

    public ImageViewTouch(Context context) {
        super(context);
        initialize(context);
    }

    private float getBaseScale() {
        return 0.0F;
    }

    /**
     * Returns null when there is no drawable; otherwise returns the shared `workingRect`.
     */
    public final RectF getDisplayRect() {
        return computeDisplayRect(getImageViewMatrix());
    }

    /**
     * The content height excludes padding; the bounds and alignment math all work in this padded
     * area.
     */
    private int getImageViewHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getImageViewWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    protected void onRotateChanged(float f) {
    }

    protected void startLoading() {

    }

    /**
     * `setZoomable(true)` runs last so the detectors and the touch listener exist before the
     * matrix is first applied. With no drawable yet, `setBaseMatrix` returns without changing
     * anything.
     */
    private void initialize(Context context) {
        if (helperEnabled) {
            zoomHelper = new TouchGestureHelper(getContext(), this);
        }
        gestureDetector = new GestureDetector(context, new LongPressListener());
        gestureDetector.setOnDoubleTapListener(this);
        mScaleDragDetector = ScaleDragDetector.create(context, this);
        setOnTouchListener(this);
        ViewTreeObserver vto = getViewTreeObserver();
        if (vto != null) {
            vto.addOnGlobalLayoutListener(this);
        }
        setZoomable(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing the listener before adding it keeps it from being registered twice when
        // `initialize` already added it on the same observer.
        ViewTreeObserver vto = getViewTreeObserver();
        if (vto != null && vto.isAlive()) {
            vto.removeOnGlobalLayoutListener(this);
            vto.addOnGlobalLayoutListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before detaching so layout passes no longer reach a view that is off-window.
        ViewTreeObserver vto = getViewTreeObserver();
        if (vto != null && vto.isAlive()) {
            vto.removeOnGlobalLayoutListener(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Forcing the scroller to finish makes any already-posted `run()` return at once, which stops
     * the animation.
     */
    private void cancelFling() {
        if (flingRunnable != null) {
            flingRunnable.stop();
            flingRunnable = null;
        }
    }

    private void updateMatrix() {
        if (translateIntoBounds()) {
            setImageViewMatrix(getImageViewMatrix());
        }
    }

    /**
     * Moves `supportMatrix` so the image fits the view, but does not apply it; callers follow with
     * `setImageViewMatrix`. An axis smaller than the view is aligned by `scaleType`: with
     * FIT_CENTER, a view height of 1000, an image height of 600 and a top of 100 give deltaY = 200
     * - 100 = 100. A larger axis only closes a gap at its start or end edge. Returns false only
     * when there is no drawable.
     */
    private boolean translateIntoBounds() {
        RectF rectf = computeDisplayRect(getImageViewMatrix());
        if (rectf == null) {
            return false;
        }
        float height = rectf.height();
        float width = rectf.width();

        float deltaX = 0.0F;
        float deltaY = 0.0F;
        float viewHeight = getImageViewHeight();
        if (height <= viewHeight) {
            switch (scaleType) {
                case FIT_START:
                    deltaY = -rectf.top;
                    break;

                case FIT_END:
                    deltaY = viewHeight - height - rectf.top;
                    break;

                default:
                    deltaY = (viewHeight - height) / 2.0F - rectf.top;
                    break;
            }
        } else if (rectf.top > 0.0F) {
            deltaY = -rectf.top;
        } else if (rectf.bottom < viewHeight) {
            deltaY = viewHeight - rectf.bottom;
        }

        float viewWidth = getImageViewWidth();
        if (width <= viewWidth) {
            switch (scaleType) {
                case FIT_START:
                    deltaX = -rectf.left;
                    break;

                case FIT_END:
                    deltaX = viewWidth - width - rectf.left;
                    break;

                default:
                    deltaX = (viewWidth - width) / 2.0F - rectf.left;
                    break;
            }
            // The image fits horizontally, so both edges count as reached; `onDrag` then always
            // lets the parent take horizontal drags.
            scrollEdge = 2;
        } else if (rectf.left > 0.0F) {
            scrollEdge = 0;
            deltaX = -rectf.left;
        } else if (rectf.right < viewWidth) {
            deltaX = viewWidth - rectf.right;
            scrollEdge = 1;
        } else {
            scrollEdge = -1;
        }
        supportMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    /**
     * Switches another ImageView to MATRIX scaling unless it is an `ImageViewTouchBase` or already
     * uses MATRIX.
     */
    private static void setImageViewScaleTypeMatrix(ImageView imageView) {
        if (imageView != null && !(imageView instanceof ImageViewTouchBase)
                && !ScaleType.MATRIX.equals(imageView.getScaleType())) {
            imageView.setScaleType(ScaleType.MATRIX);
        }
    }

    /**
     * Maps the drawable's intrinsic bounds through the matrix. For example, 400x300 with scale 2
     * and translate (10,20) gives (10,20,810,620).
     */
    protected RectF computeDisplayRect(Matrix matrix) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            workingRect.set(0.0F, 0.0F, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            matrix.mapRect(workingRect);
            return workingRect;
        } else {
            return null;
        }
    }

    /**
     * Zooming in is allowed only while the current scale is below `maxScale`, and one step can
     * still pass it: 2.9 × 1.1 = 3.19 against a max of 3. Zooming out is never blocked here.
     */
    protected void zoomBy(float scale, float centerX, float centerY) {
        if (getScale() < maxScale || scale < 1.0F) {
            supportMatrix.postScale(scale, scale, centerX, centerY);
            updateMatrix();
        }
    }

    protected void dragBy(float dx, float dy) {
        supportMatrix.postTranslate(dx, dy);
        updateMatrix();
    }

    /**
     * Runs on finger up or cancel. If the scale has fallen below `minScale`, it recomputes the
     * limits, reapplies the crop matrix and animates back to scale 1. A true result marks the
     * touch as consumed.
     */
    protected boolean advanceFrame() {

        if (getScale() < minScale && getDisplayRect() != null) {
            lastCropMatrix = null;
            maxScale = computeMaxScale();
            minScale = computeMinScale();
            applyCropMatrix(drawableHolder, baseMatrix, fitMode);
            zoomToCenter(1.0F);
            return true;
        }
        return false;
    }

    public boolean isZoomed() {
        return getScale() > minScale;
    }

    /**
     * Discards every user transform so only the base fit remains, then adjusts alignment in
     * `supportMatrix`.
     */
    protected void resetMatrix() {
        supportMatrix.reset();
        setImageViewMatrix(getImageViewMatrix());
        translateIntoBounds();
    }

    public void resetZoom() {
        resetMatrix();
        centerImage(true, true);
    }

    public final void applyZoomable() {
        if (zoomable) {
            setImageViewScaleTypeMatrix(this);
            setBaseMatrix(getDrawable());
        } else {
            resetMatrix();
        }
    }

    /**
     * Does nothing unless the view's scale type is MATRIX. Otherwise it toggles between zooming in
     * at the tap point and returning to scale 1.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (getScaleType() != ScaleType.MATRIX)
            return true;
        if (doubleTapZoomed || isZoomed())
        {
            zoomToCenter(1.0F);
            doubleTapZoomed = false;
        } else {
            zoomIn(e.getX(), e.getY(), new AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                }
            });
            doubleTapZoomed = true;
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionevent) {
        return false;
    }

    /**
     * Global layout fires for any layout in the tree, so the base matrix is rebuilt only when this
     * view's own bounds changed.
     */
    @Override
    public final void onGlobalLayout() {
        if (zoomable) {
            int top = getTop();
            int right = getRight();
            int bottom = getBottom();
            int left = getLeft();
            if (top != lastTop || bottom != lastBottom || left != lastLeft || right != lastRight) {
                setBaseMatrix(getDrawable());
                lastTop = top;
                lastRight = right;
                lastBottom = bottom;
                lastLeft = left;
            }
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionevent) {
        performClick();
        return false;
    }

    /**
     * Action 0 is down, 1 up and 3 cancel. On down, the parent is told not to intercept so drags
     * reach this view (`onDrag` may hand them back), and any running fling stops. Both detectors
     * see every event, and the result is true if either consumed it. With zooming off or no
     * drawable, the method returns false and does nothing.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean flag = false;
        if (zoomable && getDrawable() != null) {
            ViewParent viewParent = view.getParent();

            switch (motionEvent.getAction()) {
                case 0:
                    if (viewParent != null) {
                        viewParent.requestDisallowInterceptTouchEvent(true);
                    } else {
                        Log.i("ImageViewTouch", "onTouch getParent() returned null");
                    }
                    cancelFling();
                    if (fingerDownListener != null)
                        fingerDownListener.onFingerStateChanged(true);
                    startLoading();
                    break;

                case 1:
                case 3:
                    if (fingerDownListener != null)
                        fingerDownListener.onFingerStateChanged(false);
                    flag = advanceFrame();
                    break;
            }

            if (gestureDetector != null && gestureDetector.onTouchEvent(motionEvent)) {
                flag = true;
            }
            if (mScaleDragDetector != null && mScaleDragDetector.onTouchEvent(motionEvent)) {
                Log.d("ImageViewTouch", "mScaleDragDetector");
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Relies on `mScaleDragDetector` having been created in `initialize`.
     */
    public void setEnableRotate(boolean flag) {
        mScaleDragDetector.setRotateEnabled(flag);
    }

    public void setEnableScale(boolean flag) {
        mScaleDragDetector.setScaleEnabled(flag);
    }

    public void setEnableTrackballScroll(boolean flag) {
    }

    /**
     * The matrix-change listener is notified only when a drawable exists, with the shared display
     * rectangle.
     */
    protected void setImageViewMatrix(Matrix matrix) {
        setImageMatrix(matrix);
        if (matrixChangeListener != null) {
            RectF rectf = computeDisplayRect(matrix);
            if (rectf != null) {
                matrixChangeListener.onMatrixChanged(rectf);
            }
        }
    }

    public void setOnFingerDownLisener(FingerDownListener listener) {
        fingerDownListener = listener;
    }

    /**
     * Has an effect only when `helperEnabled` is true and the helper was created.
     */
    public void setOnImageZoomCb(TouchGestureHelper.FlingListener flingListener) {
        if (helperEnabled && zoomHelper != null) {
            zoomHelper.setFlingListener(flingListener);
        }
    }

    public void setOnViewClickCb(TouchGestureHelper.PositionListener positionListener) {
        if (zoomHelper != null) {
            zoomHelper.setPositionListener(positionListener);
        }
    }

    /**
     * Storing the flag before `applyZoomable` matters, because that method branches on it.
     */
    public final void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        applyZoomable();
    }

    /**
     * CENTER_CROP example: a 1000x800 area and a 500x500 drawable give scales 2 and 1.6. Taking 2
     * yields 1000x1000, translated by (0,-100). CENTER_INSIDE caps the scale at 1 so it never
     * enlarges. Types not handled here leave the identity. The final `resetMatrix` discards any
     * current zoom or pan.
     */
    protected void setBaseMatrix(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        float width = getImageViewWidth();
        float height = getImageViewHeight();
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        baseMatrix.reset();
        float widthScale = width / drawableWidth;
        float heightScale = height / drawableHeight;
        RectF middleRect;
        RectF originalRect;
        if (scaleType == ScaleType.CENTER) {
            baseMatrix.postTranslate((width - drawableWidth) / 2f, (height - drawableHeight) / 2f);
        } else if (scaleType == ScaleType.CENTER_CROP) {
            float scale = Math.max(widthScale, heightScale);
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((width - drawableWidth * scale) / 2f, (height - drawableHeight * scale) / 2f);
        } else if (scaleType == ScaleType.CENTER_INSIDE) {
            float scale = Math.min(1f, Math.min(widthScale, heightScale));
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((width - drawableWidth * scale) / 2f, (height - drawableHeight * scale) / 2f);
        } else {
            middleRect = new RectF(0, 0, drawableWidth, drawableHeight);
            originalRect = new RectF(0, 0, width, height);
            switch (scaleType) {
                case FIT_CENTER:
                    baseMatrix.setRectToRect(middleRect, originalRect, Matrix.ScaleToFit.CENTER);
                    break;

                case FIT_START:
                    baseMatrix.setRectToRect(middleRect, originalRect, Matrix.ScaleToFit.START);
                    break;

                case FIT_END:

                    baseMatrix.setRectToRect(middleRect, originalRect, Matrix.ScaleToFit.END);
                    break;

                case FIT_XY:
                    baseMatrix.setRectToRect(middleRect, originalRect, Matrix.ScaleToFit.FILL);
                    break;

                default:
                    break;
            }
        }
        resetMatrix();
    }

    /**
     * `dragBy` clamps the image and updates `scrollEdge` before the check below reads it, so the
     * two steps must stay in this order.
     */
    @Override
    public void onDrag(float dx, float dy) {

        if (fingerDownListener != null)
            fingerDownListener.onMotion();
        dragBy(dx, dy);
        // Lets the parent take over only when not pinching and the image cannot pan further that
        // way. Example: with scrollEdge 0 (left edge reached) a drag of dx >= 1 to the right goes
        // to the parent.
        if (allowParentIntercept && !mScaleDragDetector.isScaling()
                && (scrollEdge == 2 || scrollEdge == 0 && dx >= 1.0F || scrollEdge == 1
                && dx <= -1F)) {
            ViewParent viewParent = getParent();
            if (viewParent != null)
                viewParent.requestDisallowInterceptTouchEvent(false);
        }
    }

    /**
     * The runnable is first posted normally and then reposts itself per animation frame from
     * `run()`.
     */
    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        flingRunnable = new FlingRunnable(getContext());
        flingRunnable.startFling((int) velocityX, (int) velocityY, getImageViewWidth(), getImageViewHeight());
        post(flingRunnable);
    }

    /**
     * The scale is applied about the gesture focus point and limited by the `maxScale` rule in
     * `zoomBy`.
     */
    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {

        if (fingerDownListener != null)
            fingerDownListener.onMotion();
        zoomBy(scaleFactor, focusX, focusY);
    }

    /**
     * Only notifies the listener and forwards the angle to `onRotateChanged`, which does nothing
     * here, so the matrix is not rotated.
     */
    @Override
    public void onRotate(float angle) {

        if (fingerDownListener != null)
            fingerDownListener.onMotion();
        onRotateChanged(angle);
    }


}
