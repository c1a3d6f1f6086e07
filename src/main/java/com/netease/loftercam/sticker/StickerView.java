/*
 * Holds one sticker's drawable and its placement, which is a single matrix from bitmap coordinates
 * to overlay coordinates. Drawing, hit tests, handle tests and the drag and pinch updates from
 * StickerViewOverlay all go through that matrix. draw and handleAt share corners(), so the handles
 * are hit where they are drawn. setInitialTransform places the bitmap at first, and setDrawable
 * keeps the frame when the bitmap changes. Handle taps are passed to the listener when one is set.
 */
package com.netease.loftercam.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.netease.loftercam.sticker.container.StickerContainer;
import com.netease.loftercam.sticker.drawable.StickerBitmapDrawable;

/**
 * One sticker on a StickerViewOverlay: its drawable, where it sits (a matrix from the bitmap to
 * the overlay) and what it came from. A selected sticker shows a frame with a delete handle at
 * the top left and a flip handle at the top right.
 */
public class StickerView implements Cloneable {

    public interface StickerViewListener {
        void onDelete();

        void onFlip();
    }

    /**
     * Results of handleAt. Delete is tested before flip, so where the two circles overlap, delete
     * wins.
     */
    public static final int HANDLE_NONE = 0;
    public static final int HANDLE_DELETE = 1;
    public static final int HANDLE_FLIP = 2;

    private final StickerContainer container;
    private StickerBitmapDrawable drawable;
    /**
     * Maps bitmap pixels to overlay pixels. Its post-operations act in overlay space.
     */
    private Matrix matrix = new Matrix();
    private String name;
    private int stickerId;
    private String iconPath;
    private String description;
    private boolean premium;
    private boolean flipped;
    /**
     * The frame is drawn at a fifth of this value, so the default 2 gives a 0.4-pixel line.
     */
    private int strokeWidth = 2;
    private StickerViewListener listener;
    private final float handleRadius;

    public StickerView(Context context, StickerContainer container, StickerBitmapDrawable drawable) {
        this.container = container;
        this.drawable = drawable;
        // 12 density-independent pixels. On a density-3 screen the handle radius is 36 px, and
        // touches within 1.5 times that (54 px) hit it.
        this.handleRadius = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setStickerId(int stickerId) {
        this.stickerId = stickerId;
    }

    public int getStickerId() {
        return stickerId;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setListener(StickerViewListener listener) {
        this.listener = listener;
    }

    /**
     * An asset sticker has a mirrored twin among the assets (its description).
     */
    public boolean isAssetSticker() {
        // The answer is the premium flag given to setPremium.
        return premium;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public String getAssetPath() {
        return iconPath;
    }

    /**
     * Returns the text given to setDescription.
     */
    public String getFlippedAssetPath() {
        return description;
    }

    public StickerBitmapDrawable getDrawable() {
        return drawable;
    }

    /**
     * The new drawable takes the frame of the old one.
     */
    public void setDrawable(StickerBitmapDrawable newDrawable) {
        // Scaling before the old matrix makes the new bitmap fill the old bitmap's box. E.g. an
        // old width of 200 and a new width of 100 give a factor of 2 in x.
        matrix.preScale(drawable.getBitmapWidth() / newDrawable.getBitmapWidth(),
                drawable.getBitmapHeight() / newDrawable.getBitmapHeight());
        this.drawable = newDrawable;
        container.invalidate();
    }

    /**
     * Places the bitmap over rect (image coordinates), shown through the container's matrix.
     */
    public void setInitialTransform(Matrix imageViewMatrix, RectF rect) {
        // FILL stretches the bitmap to rect exactly, without keeping its aspect ratio.
        matrix.setRectToRect(new RectF(0, 0, drawable.getBitmapWidth(), drawable.getBitmapHeight()),
                rect, Matrix.ScaleToFit.FILL);
        // Image coordinates are then carried into the container's coordinates. StickerViewOverlay
        // supplies the identity here.
        matrix.postConcat(imageViewMatrix);
    }

    @Override
    public StickerView clone() {
        try {
            StickerView copy = (StickerView) super.clone();
            // super.clone copies fields shallowly. A fresh Matrix keeps moves of the copy from
            // moving this sticker, while the drawable, container and listener stay shared.
            copy.matrix = new Matrix(matrix);
            return copy;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The bitmap is drawn through the matrix. The frame and handles are drawn at mapped corner
     * points without the matrix, so their line width and size stay fixed however far the sticker
     * is scaled.
     */
    void draw(Canvas canvas, boolean selected) {
        canvas.save();
        canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restore();
        if (!selected) {
            return;
        }
        float[] c = corners();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(strokeWidth / 5f);
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(c[2 * i], c[2 * i + 1], c[2 * j], c[2 * j + 1], paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        // The delete handle sits at the top-left corner (c[0], c[1]) and the flip handle at the
        // top right (c[2], c[3]), as handleAt expects.
        canvas.drawCircle(c[0], c[1], handleRadius, paint);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(c[2], c[3], handleRadius, paint);
    }

    /**
     * Corners of the padded bitmap on the overlay: top left, top right, bottom right, bottom left.
     */
    private float[] corners() {
        // mapRadius(1) gives the matrix's mean scale. Dividing the padding by it keeps the padding
        // a fixed number of overlay pixels: padding 10 at scale 2 becomes 5 bitmap pixels, which
        // map back to 10.
        float scale = matrix.mapRadius(1f);
        float px = scale == 0 ? 0 : drawable.getPaddingX() / scale;
        float py = scale == 0 ? 0 : drawable.getPaddingY() / scale;
        float w = drawable.getBitmapWidth();
        float h = drawable.getBitmapHeight();
        // The corners run clockwise from the top left as x, y pairs and are mapped in place.
        float[] c = new float[]{-px, -py, w + px, -py, w + px, h + py, -px, h + py};
        matrix.mapPoints(c);
        return c;
    }

    int handleAt(float x, float y) {
        float[] c = corners();
        if (Math.hypot(x - c[0], y - c[1]) <= handleRadius * 1.5) {
            return HANDLE_DELETE;
        }
        if (Math.hypot(x - c[2], y - c[3]) <= handleRadius * 1.5) {
            return HANDLE_FLIP;
        }
        return HANDLE_NONE;
    }

    void onHandle(int handle) {
        if (listener == null) {
            return;
        }
        if (handle == HANDLE_DELETE) {
            listener.onDelete();
        } else if (handle == HANDLE_FLIP) {
            listener.onFlip();
        }
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, e.g. one scaled to zero, is never hit.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = new float[]{x, y};
        inverse.mapPoints(p);
        // Uses the same padding rule as corners(), so the touch area matches the drawn frame.
        float scale = matrix.mapRadius(1f);
        float px = drawable.getPaddingX() / scale;
        float py = drawable.getPaddingY() / scale;
        return p[0] >= -px && p[0] <= drawable.getBitmapWidth() + px
                && p[1] >= -py && p[1] <= drawable.getBitmapHeight() + py;
    }

    /**
     * Post-translation acts in overlay pixels, so finger deltas apply directly.
     */
    void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }

    /**
     * Scales and then rotates, both about (px, py) in overlay coordinates.
     */
    void scaleAndRotate(float factor, float degrees, float px, float py) {
        matrix.postScale(factor, factor, px, py);
        matrix.postRotate(degrees, px, py);
    }
}
