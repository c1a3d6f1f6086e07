/*
 * Wraps a Bitmap as a Drawable for stickers. One shared Paint, with dithering and bitmap
 * filtering, draws the bitmap at the canvas origin, and alpha and color-filter calls change that
 * same Paint. Intrinsic and minimum sizes all report the bitmap's own pixel size. Padding is only
 * stored, for callers to read back.
 */
package com.netease.loftercam.sticker.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class StickerBitmapDrawable extends Drawable {
    protected Bitmap bitmap;
    protected Paint paint;
    protected float paddingX;
    protected float paddingY;

    /**
     * The Resources argument is not used; this delegates to the bitmap-only constructor.
     */
    public StickerBitmapDrawable(Resources resources, Bitmap bitmap) {
        this(bitmap);
    }

    public StickerBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;

        this.paint = new Paint();
        // Dithering and filtering smooth the bitmap when the canvas matrix scales or rotates it.
        this.paint.setDither(true);
        this.paint.setFilterBitmap(true);
    }

    public void setAntiAlias(boolean antiAlias) {
        this.paint.setAntiAlias(antiAlias);
    }

    /**
     * Extra touch area around the bitmap on each side, in view pixels.
     */
    public void setPadding(float x, float y) {
        this.paddingX = x;
        this.paddingY = y;
    }

    public float getPaddingX() {
        return paddingX;
    }

    public float getPaddingY() {
        return paddingY;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getBitmapWidth() {
        return bitmap.getWidth();
    }

    public float getBitmapHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        this.paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Always translucent, whatever the bitmap's contents or the current alpha.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws at (0, 0) in the canvas's current coordinates, so the drawable's bounds neither
        // move nor scale the bitmap.
        canvas.drawBitmap(this.bitmap, 0, 0, this.paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return this.bitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return this.bitmap.getWidth();
    }

    @Override
    public int getMinimumHeight() {
        return this.bitmap.getHeight();
    }

    @Override
    public int getMinimumWidth() {
        return this.bitmap.getWidth();
    }
}
