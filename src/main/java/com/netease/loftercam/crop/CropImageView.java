/*
 * Keeps the source bitmap as handed in and derives a shown bitmap from it through the rotate
 * matrix whenever the turn or mirror changes; ImageView then fits shown into the view. The window
 * lives in cropRect as fractions of shown, and each drawing or touch step maps it to view pixels
 * through the image matrix and padding. A touch down picks a corner within reach or the inside of
 * the window, and later moves resize or translate it. setImageBitmap must come first, since the
 * crop methods, overlay and touch handling do nothing while shown is null.
 */
package com.netease.loftercam.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a picture with a crop window over it. The picture can be turned by 90 degrees and
 * mirrored (both kept in the rotate matrix); the window is kept as fractions (0..1) of the turned
 * picture, so the same crop applies to a larger decode of the same file. Drag the window to move
 * it, a corner to resize it.
 */
public class CropImageView extends ImageView {
    /**
     * The bitmap as handed in; each change reapplies the whole matrix to it from scratch, so turns
     * do not compound resampling.
     */
    private Bitmap source;
    /**
     * Source after rotateMatrix; all crop fractions and the minimum length refer to its size.
     */
    private Bitmap shown;
    private final Matrix rotateMatrix = new Matrix();
    private final RectF cropRect = new RectF(0, 0, 1, 1);
    private boolean fixedAspectRatio;
    /**
     * Width and height parts of the fixed ratio, read only while fixedAspectRatio is true.
     */
    private int aspectX = 1;
    private int aspectY = 1;
    private int guidelines = 1;
    private int minCropLength;
    private Drawable cornerDrawable;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, matching the corner arrays; -1 means
     * the whole window moves.
     */
    private int touchedCorner = -1;
    private boolean touching;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setCropOverlayCornerBitmap(int drawableRes) {
        cornerDrawable = getResources().getDrawable(drawableRes);
        invalidate();
    }

    /**
     * 0: no guidelines, 1: while touching, 2: always.
     */
    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixed) {
        this.fixedAspectRatio = fixed;
        // Turning the lock on refits the window at once; turning it off leaves the window as it
        // is.
        if (fixed) {
            fitAspect();
        }
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        if (fixedAspectRatio) {
            fitAspect();
        }
    }

    /**
     * Smallest side of the window, in pixels of the picture.
     */
    public void setMinCropLength(int length) {
        this.minCropLength = length;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        // A new picture drops earlier turns and mirrors and starts with the full window.
        rotateMatrix.reset();
        cropRect.set(0, 0, 1, 1);
        show();
        if (fixedAspectRatio) {
            fitAspect();
        }
    }

    public void rotateImage(int degrees) {
        rotateMatrix.postRotate(degrees);
        show();
        // The window resets because fractions of the old orientation would select a different
        // area. It resets after show so fitAspect measures the newly turned size.
        cropRect.set(0, 0, 1, 1);
        if (fixedAspectRatio) {
            fitAspect();
        }
    }

    public void flipImage(FlipDirection direction) {
        if (direction == FlipDirection.LEFT_RIGHT) {
            rotateMatrix.postScale(-1, 1);
            // The window is mirrored with the picture so the same area stays selected; for
            // example, left 0.1 and right 0.4 become left 0.6 and right 0.9.
            cropRect.set(1 - cropRect.right, cropRect.top, 1 - cropRect.left, cropRect.bottom);
        } else {
            rotateMatrix.postScale(1, -1);
            cropRect.set(cropRect.left, 1 - cropRect.bottom, cropRect.right, 1 - cropRect.top);
        }
        show();
    }

    private void show() {
        if (source == null) {
            return;
        }
        // Rebuilt from source on each call; createBitmap applies the whole accumulated matrix at
        // once, with filtering on.
        shown = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), rotateMatrix, true);
        super.setImageBitmap(shown);
    }

    /**
     * The part of the turned picture inside the window.
     */
    public Bitmap getCroppedImage() {
        if (shown == null) {
            return null;
        }
        int w = shown.getWidth();
        int h = shown.getHeight();
        int left = Math.round(cropRect.left * w);
        int top = Math.round(cropRect.top * h);
        // Rounding can push the edge past the picture, so the size is capped at what remains and
        // kept at least 1. For example, w 3 with left 0.5 and width 0.5 rounds to left 2 and width
        // 2, capped to 1.
        int width = Math.max(1, Math.min(w - left, Math.round(cropRect.width() * w)));
        int height = Math.max(1, Math.min(h - top, Math.round(cropRect.height() * h)));
        return Bitmap.createBitmap(shown, left, top, width, height);
    }

    /**
     * The window as fractions of the turned picture.
     */
    public RectF getActualCropRectF() {
        // A copy, so changes made by the caller do not move the window.
        return new RectF(cropRect);
    }

    /**
     * The turns and mirrors applied so far (no scaling).
     */
    public Matrix getRotateMatrix() {
        return new Matrix(rotateMatrix);
    }

    /**
     * Largest window of the aspect ratio, centred on the current one.
     */
    private void fitAspect() {
        if (shown == null) {
            return;
        }
        float w = shown.getWidth();
        float h = shown.getHeight();
        // For example, a 1200x800 picture at 1:1 gives ch 1200, which exceeds 800, so ch becomes
        // 800 and cw 800. That yields fractions 0.667 by 1 and a window from 0.167 to 0.833 across
        // and 0 to 1 down.
        float ratio = (float) aspectX / aspectY;
        float cw = w;
        float ch = w / ratio;
        if (ch > h) {
            ch = h;
            cw = h * ratio;
        }
        float fw = cw / w;
        float fh = ch / h;
        cropRect.set((1 - fw) / 2, (1 - fh) / 2, (1 + fw) / 2, (1 + fh) / 2);
        invalidate();
    }

    private RectF imageRectOnView() {
        RectF rect = new RectF(0, 0, shown.getWidth(), shown.getHeight());
        // The image matrix maps shown's pixel rect into content coordinates, and padding then
        // shifts it into view coordinates.
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    private RectF windowOnView() {
        RectF image = imageRectOnView();
        return new RectF(image.left + cropRect.left * image.width(), image.top + cropRect.top * image.height(),
                image.left + cropRect.right * image.width(), image.top + cropRect.bottom * image.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shown == null) {
            return;
        }
        RectF image = imageRectOnView();
        RectF window = windowOnView();
        paint.setStyle(Paint.Style.FILL);
        // Shades four bands: full width above and below the window, then the two sides between its
        // top and bottom, so no area is painted twice.
        paint.setColor(0x99000000);
        canvas.drawRect(image.left, image.top, image.right, window.top, paint);
        canvas.drawRect(image.left, window.bottom, image.right, image.bottom, paint);
        canvas.drawRect(image.left, window.top, window.left, window.bottom, paint);
        canvas.drawRect(window.right, window.top, image.right, window.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        canvas.drawRect(window, paint);
        if (guidelines == 2 || (guidelines == 1 && touching)) {
            paint.setStrokeWidth(1);
            // Two lines each way split the window into thirds.
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3;
                float y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, paint);
                canvas.drawLine(window.left, y, window.right, y, paint);
            }
        }
        if (cornerDrawable != null) {
            // Corner marks are 24 dp squares centred on each window corner.
            int half = (int) (12 * getResources().getDisplayMetrics().density);
            float[] corners = {window.left, window.top, window.right, window.top,
                    window.right, window.bottom, window.left, window.bottom};
            for (int i = 0; i < 4; i++) {
                int x = (int) corners[2 * i];
                int y = (int) corners[2 * i + 1];
                cornerDrawable.setBounds(x - half, y - half, x + half, y + half);
                cornerDrawable.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (shown == null) {
            return false;
        }
        RectF window = windowOnView();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Corners are tested first, in order 0 to 3, within 24 dp. A touch outside every
                // corner and the window returns false, so the event is not consumed.
                float reach = 24 * getResources().getDisplayMetrics().density;
                float[] corners = {window.left, window.top, window.right, window.top,
                        window.right, window.bottom, window.left, window.bottom};
                touchedCorner = -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(x - corners[2 * i], y - corners[2 * i + 1]) <= reach) {
                        touchedCorner = i;
                        break;
                    }
                }
                if (touchedCorner < 0 && !window.contains(x, y)) {
                    return false;
                }
                touching = true;
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                RectF image = imageRectOnView();
                // Finger movement becomes fractions of the picture's on-screen size; for example,
                // 50 px across a 500 px wide image is 0.05.
                float dx = (x - lastX) / image.width();
                float dy = (y - lastY) / image.height();
                lastX = x;
                lastY = y;
                if (touchedCorner < 0) {
                    // The shift is clamped so the whole window stays inside 0..1 without changing
                    // size.
                    dx = Math.max(-cropRect.left, Math.min(1 - cropRect.right, dx));
                    dy = Math.max(-cropRect.top, Math.min(1 - cropRect.bottom, dy));
                    cropRect.offset(dx, dy);
                } else {
                    moveCorner(dx, dy);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // Lifting ends the drag, and the redraw hides guidelines that show only while
                // touching.
                touchedCorner = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /**
     * Moves the touched corner, keeping the window inside the picture, at least the smallest
     * side long and, when fixed, at its aspect ratio (the height follows the width).
     */
    private void moveCorner(float dx, float dy) {
        float w = shown.getWidth();
        float h = shown.getHeight();
        // The minimum side becomes a fraction of each axis, capped at the whole picture; for
        // example, 100 px on a 400 px wide picture is 0.25.
        float minW = Math.min(1, minCropLength / w);
        float minH = Math.min(1, minCropLength / h);
        RectF r = new RectF(cropRect);
        // Corners 0 and 3 own the left edge, 0 and 1 the top edge.
        boolean left = touchedCorner == 0 || touchedCorner == 3;
        boolean top = touchedCorner == 0 || touchedCorner == 1;
        if (left) {
            r.left = Math.max(0, Math.min(r.right - minW, r.left + dx));
        } else {
            r.right = Math.min(1, Math.max(r.left + minW, r.right + dx));
        }
        if (fixedAspectRatio) {
            // The height fraction that keeps the ratio in pixels. For example, width 0.5 of an
            // 800x800 picture at 4:3 is 400 px wide, needs 300 px, and gives 0.375.
            float fh = r.width() * w * aspectY / aspectX / h;
            if (top) {
                r.top = r.bottom - fh;
            } else {
                r.bottom = r.top + fh;
            }
            // A step that would push the window out of the picture or below the minimum height is
            // dropped whole, leaving cropRect as it was.
            if (r.top < 0 || r.bottom > 1 || fh < minH) {
                return;
            }
        } else if (top) {
            r.top = Math.max(0, Math.min(r.bottom - minH, r.top + dy));
        } else {
            r.bottom = Math.min(1, Math.max(r.top + minH, r.bottom + dy));
        }
        // The window changes only here, after every limit has been applied to the working copy.
        cropRect.set(r);
    }
}
