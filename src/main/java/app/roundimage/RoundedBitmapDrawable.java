/*
 * Draws a bitmap through a BitmapShader clipped to a rounded rectangle or an oval, with an
 * optional stroked border. On each bounds change, configureBounds picks, per scale type, the
 * rectangle the image occupies and a matrix that maps the bitmap into it, then the shader is
 * marked dirty. That rectangle, borderBounds, is inset by half the border width so the stroke
 * stays inside the bounds. draw rebuilds the shader from the matrix when dirty, fills the shape
 * and strokes the border on top, with the border color following the drawable state through a
 * ColorStateList.
 */
package app.roundimage;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.Drawable;
import android.widget.ImageView.ScaleType;

/**
 * A Drawable that encapsulates all the functionality needed to display a rounded bitmap.
 */
public class RoundedBitmapDrawable
        extends Drawable {

    private final Bitmap bitmap;
    /**
     * Last bounds received in onBoundsChange.
     */
    private final RectF bounds = new RectF();
    /**
     * Rectangle filled with the bitmap; configureBounds always leaves it equal to borderBounds.
     */
    private final RectF destRect = new RectF();
    /**
     * The whole bitmap in its own pixels, used as the source for every setRectToRect.
     */
    private final RectF sourceRect = new RectF();
    /**
     * Center line of the border stroke and the area the image is fitted into.
     */
    private final RectF borderBounds = new RectF();

    /**
     * Bitmap-to-bounds transform applied to the shader.
     */
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint;
    private final Paint borderPaint;

    private final int bitmapWidth;
    private final int bitmapHeight;

    private BitmapShader shader;

    private TileMode tileModeX = TileMode.CLAMP;
    private TileMode tileModeY = TileMode.CLAMP;

    /**
     * Set on each bounds change; draw rebuilds the shader while it is true.
     */
    private boolean dirty = true;
    private float cornerRadius = 0;
    private boolean oval = false;
    private float borderWidth = 0;
    private ColorStateList borderColors = ColorStateList.valueOf(Color.BLACK);
    private ScaleType scaleType = ScaleType.FIT_CENTER;

    public RoundedBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();

        sourceRect.set(0, 0, bitmapWidth, bitmapHeight);

        bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColors.getColorForState(getState(), Color.BLACK));
        borderPaint.setStrokeWidth(borderWidth);
    }

    /**
     * Called only from onBoundsChange, so a new borderWidth takes effect in the layout at the next
     * bounds change.
     */
    private void configureBounds() {
        switch (scaleType) {
            case CENTER: {
                borderBounds.set(bounds);
                // Half the border width is inset on each side because the stroke is centered on
                // borderBounds, so it reaches exactly to the outer bounds.
                borderBounds.inset(borderWidth / 2, borderWidth / 2);
                matrix.reset();
                // Centers the bitmap at its own size, rounded to whole pixels: a 60x40 bitmap in a
                // 100x100 area with no border is moved by (20, 30).
                matrix
                        .setTranslate(
                                (int) ((borderBounds.width() - bitmapWidth) * 0.5f + 0.5f),
                                (int) ((borderBounds.height() - bitmapHeight) * 0.5f + 0.5f));
                break;
            }
            case CENTER_CROP: {
                borderBounds.set(bounds);
                borderBounds.inset(borderWidth / 2, borderWidth / 2);
                matrix.reset();
                float dx = 0;
                float dy = 0;
                float scale;
                // Compares aspect ratios by cross-multiplying instead of dividing. True means the
                // bitmap is relatively wider, so it is scaled to the height and overflows
                // sideways, e.g. 200x100 into 100x100 gives scale 1 and dx -50.
                if (bitmapWidth * borderBounds.height() > borderBounds.width() * bitmapHeight) {
                    scale = borderBounds.height() / (float) bitmapHeight;
                    dx = (borderBounds.width() - bitmapWidth * scale) * 0.5f;
                } else {
                    scale = borderBounds.width() / (float) bitmapWidth;
                    dy = (borderBounds.height() - bitmapHeight * scale) * 0.5f;
                }
                matrix.setScale(scale, scale);
                matrix
                        .postTranslate((int) (dx + 0.5f) + borderWidth / 2, (int) (dy + 0.5f) + borderWidth / 2);
                break;
            }
            case CENTER_INSIDE: {
                matrix.reset();
                float scale;
                float dx;
                float dy;
                // A bitmap that already fits keeps scale 1; only a larger one shrinks, by the
                // tighter ratio. For example, 200x100 into 100x100 gives min(0.5, 1) = 0.5, a
                // 100x50 image with dy 25.
                if (bitmapWidth <= bounds.width() && bitmapHeight <= bounds.height()) {
                    scale = 1.0f;
                } else {
                    scale =
                            Math.min(bounds.width() / (float) bitmapWidth, bounds.height()
                                    / (float) bitmapHeight);
                }
                dx = (int) ((bounds.width() - bitmapWidth * scale) * 0.5f + 0.5f);
                dy = (int) ((bounds.height() - bitmapHeight * scale) * 0.5f + 0.5f);
                matrix.setScale(scale, scale);
                matrix.postTranslate(dx, dy);

                // The image's placed rectangle, not the full bounds, becomes the border area. The
                // matrix is then refit to fill that rectangle after the inset, so the border hugs
                // the image.
                borderBounds.set(sourceRect);
                matrix.mapRect(borderBounds);
                borderBounds.inset(borderWidth / 2, borderWidth / 2);
                matrix.setRectToRect(sourceRect, borderBounds, ScaleToFit.FILL);
                break;
            }
            case FIT_END: {
                borderBounds.set(sourceRect);
                // END aligns the image to the right or bottom; mapping the source rectangle
                // through this first matrix gives where the image lands.
                matrix.setRectToRect(sourceRect, bounds, ScaleToFit.END);
                matrix.mapRect(borderBounds);
                borderBounds.inset(borderWidth / 2, borderWidth / 2);
                matrix.setRectToRect(sourceRect, borderBounds, ScaleToFit.FILL);
                break;
            }
            case FIT_START: {
                borderBounds.set(sourceRect);
                matrix.setRectToRect(sourceRect, bounds, ScaleToFit.START);
                matrix.mapRect(borderBounds);
                borderBounds.inset(borderWidth / 2, borderWidth / 2);
                matrix.setRectToRect(sourceRect, borderBounds, ScaleToFit.FILL);
                break;
            }
            case FIT_XY: {
                borderBounds.set(bounds);
                borderBounds.inset(borderWidth / 2, borderWidth / 2);
                matrix.reset();
                // Stretches the bitmap to the inset bounds, ignoring its aspect ratio.
                matrix.setRectToRect(sourceRect, borderBounds, ScaleToFit.FILL);
                break;
            }
            // Every other scale type, FIT_CENTER included, is fitted centered in the bounds and
            // then handled like FIT_START and FIT_END.
            default:
                borderBounds.set(sourceRect);
                matrix.setRectToRect(sourceRect, bounds, ScaleToFit.CENTER);
                matrix.mapRect(borderBounds);
                borderBounds.inset(borderWidth / 2, borderWidth / 2);
                matrix.setRectToRect(sourceRect, borderBounds, ScaleToFit.FILL);
                break;
        }
        destRect.set(borderBounds);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        // The shader is built on the first draw after each bounds change, so the matrix and tile
        // modes in effect at that draw are the ones used until the bounds change again.
        if (dirty) {
            shader = new BitmapShader(bitmap, tileModeX, tileModeY);
            // The local matrix is set only for clamped tiling; other tile modes draw from the
            // bitmap's own origin.
            if (tileModeX == TileMode.CLAMP && tileModeY == TileMode.CLAMP) {
                shader.setLocalMatrix(matrix);
            }
            bitmapPaint.setShader(shader);
            dirty = false;
        }
        if (oval) {
            // The border is stroked after the fill so it covers the image edge; destRect and
            // borderBounds hold the same rectangle.
            if (borderWidth > 0) {
                canvas.drawOval(destRect, bitmapPaint);
                canvas.drawOval(borderBounds, borderPaint);
            } else {
                canvas.drawOval(destRect, bitmapPaint);
            }
        } else {
            if (borderWidth > 0) {
                canvas.drawRoundRect(destRect, Math.max(cornerRadius, 0), Math.max(cornerRadius, 0),
                        bitmapPaint);
                canvas.drawRoundRect(borderBounds, cornerRadius, cornerRadius, borderPaint);
            } else {
                canvas.drawRoundRect(destRect, cornerRadius, cornerRadius, bitmapPaint);
            }
        }
    }

    @Override
    public int getAlpha() {
        return bitmapPaint.getAlpha();
    }

    @SuppressLint("Override")
    @Override
    public ColorFilter getColorFilter() {
        return bitmapPaint.getColorFilter();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmapHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmapWidth;
    }

    @Override
    public int getOpacity() {
        // Reported translucent regardless of shape or alpha.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        // Stateful only when the border colors vary by state, which is the only thing
        // onStateChange updates.
        return borderColors.isStateful();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // bounds is copied before configureBounds reads it, and dirty makes the next draw rebuild
        // the shader with the new matrix.
        this.bounds.set(bounds);
        configureBounds();
        dirty = true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // States the list lacks map to 0, which is transparent. Returning true tells the framework
        // the drawable changed and must be redrawn.
        int newColor = borderColors.getColorForState(state, 0);
        if (borderPaint.getColor() != newColor) {
            borderPaint.setColor(newColor);
            return true;
        } else {
            return super.onStateChange(state);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha, color filter, dither and filtering apply only to the bitmap paint, not the
        // border, and each call asks for a redraw.
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        bitmapPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public void setDither(boolean dither) {
        bitmapPaint.setDither(dither);
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        bitmapPaint.setFilterBitmap(filter);
        invalidateSelf();
    }

    /**
     * The radius is read on each draw, but this setter does not invalidate, so the change shows at
     * the next redraw.
     */
    public RoundedBitmapDrawable setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public RoundedBitmapDrawable setBorderColor(int borderColor) {
        // A color of 0 is passed on as null, which the other overload turns into a transparent
        // list.
        setBorderColor(borderColor != 0 ? ColorStateList.valueOf(borderColor) : null);
        return this;
    }

    public RoundedBitmapDrawable setBorderColor(ColorStateList borderColors) {
        if (borderColors == null) {
            borderColors = ColorStateList.valueOf(Color.TRANSPARENT);
        }
        this.borderColors = borderColors;
        // The current state's color is applied at once, with black for states the list lacks.
        borderPaint.setColor(borderColors.getColorForState(getState(), Color.BLACK));
        return this;
    }

    public RoundedBitmapDrawable setOval(boolean oval) {
        this.oval = oval;
        return this;
    }

    /**
     * Only the stroke width changes now; the inset image area is recomputed from this width at the
     * next bounds change.
     */
    public RoundedBitmapDrawable setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        return this;
    }

}
