/*
 * Shows a page thumbnail in a centered square image view whose side is 80% of the first measured
 * width. A bitmap that comes with crop values is simply stretched to fill that square. Otherwise
 * the bitmap is scaled to cover a frame size mapped into the view, shrunk to fit the square,
 * centered and rotated through an image matrix. The matrix path needs the image view laid out, so
 * it reposts itself until then, and each new call cancels any fit still waiting so an older bitmap
 * cannot replace a newer one.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class PhBookThumbailView extends RelativeLayout {
    ImageView imageView;
    int thumbSize;
    private Runnable pendingFit;
    public PhBookThumbailView(Context context, AttributeSet set) {
        super(context,set);
        new Handler(Looper.getMainLooper());
        imageView = new ImageView(getContext());
    }

    private void addImageView() {
        LayoutParams addViewParam = new LayoutParams(thumbSize, thumbSize);
        addViewParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        // A view can have only one parent, so the image view is detached before it is added again.
        if (imageView.getParent() != null) {
            ((RelativeLayout)imageView.getParent()).removeView(imageView);
        }
        addView(imageView, addViewParam);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The size is fixed on the first measure and never recomputed: a width of 500 gives a
        // 400-pixel square.
        if (thumbSize == 0) {
            thumbSize = (int) (width * 0.8);
            addImageView();
        }
    }

    public void showBitmap(Bitmap bitmap, int rotation, int frameWidth, int frameHeight, float[] cropValues) {
        imageView.removeCallbacks(pendingFit);
        pendingFit = null;
        if (bitmap != null) {
            // 原图尺寸统一按 1360x1360 计算
            fitBitmapToView(bitmap, null, rotation, 1360, 1360, frameWidth, frameHeight, cropValues);
        } else {
            imageView.setImageBitmap(null);
        }
    }

    public void fitBitmapToView(final Bitmap originalBitmap, Matrix drawMatrix, int rotation, int originalRealWidth, int originalRealHeight,
                                int frameWidthInDp, int frameHeightInDp, float[] cropValues)
    {
        imageView.removeCallbacks(pendingFit);
        pendingFit = null;
        if (drawMatrix == null) {
            drawMatrix = new Matrix();
        }
        // 有裁剪数据时直接拉伸铺满
        if (cropValues != null) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageDrawable(new BitmapDrawable(this.getResources(),originalBitmap));
            return ;
        }
        // The frame mapping needs the laid-out image view size, so wait for layout first.
        if (imageView.getWidth() == 0 || imageView.getHeight() == 0) {
            final Matrix matrix = drawMatrix;
            pendingFit = () -> fitBitmapToView(originalBitmap, matrix, rotation, originalRealWidth, originalRealHeight,
                    frameWidthInDp, frameHeightInDp, null);
            imageView.post(pendingFit);
            return;
        }
        int viewWidth = thumbSize;
        int viewHeight = thumbSize;
        float width = viewWidth;
        float height = viewHeight;
        float realWidth = originalBitmap.getWidth();
        float realHeight = originalBitmap.getHeight();
        int scaledWidth,scaledHeight;
        // Frame size mapped from the original's pixel space to the image view's current size.
        // Frame 680, view 400, original 1360 gives 200. The view has been laid out by this point.
        scaledWidth = (int) ((float)(frameWidthInDp * imageView.getWidth()) / originalRealWidth);
        scaledHeight = (int) ((float)(frameHeightInDp * imageView.getHeight()) / originalRealHeight);
        // This is the scale at which the bitmap covers the mapped frame: a 1000x500 bitmap into a
        // 200x200 frame takes max(0.4, 0.2) = 0.4.
        float baseScale = Math.max(scaledHeight / realHeight, scaledWidth / realWidth);
        float factor = 1.0f;
        // Shrinks the frame to fit the square. When both sides overflow, the tighter ratio wins;
        // when only one overflows, that side's ratio is used, so a width of 500 against a 400
        // square gives 0.8.
        if (scaledWidth > width && scaledHeight > height) {
            factor = Math.min(width / scaledWidth, height / scaledHeight);
        } else if(scaledWidth <= width && scaledHeight <= height) {
            factor = 1.0f;
        } else {
            float adjustScale = width / scaledWidth;
            factor = (adjustScale < 1.0f) ? adjustScale : height / scaledHeight;
        }
        float scale = baseScale * factor;
        // Centers the scaled bitmap: 1000x500 at scale 0.4 in a 400 square is 400x200, so fixX is
        // 0 and fixY is 100.
        float fixY = (height - (realHeight * scale)) / 2.0f;
        float fixX = (width - (realWidth * scale)) / 2.0f;
        drawMatrix.postScale( scale, scale);
        drawMatrix.postTranslate( fixX, fixY );
        boolean isRotate = rotation != 0;
        float rotateDegree = rotation;
        if (isRotate) {
            // Rotation is applied last, around the square's center, after the bitmap has been
            // scaled and centered.
            drawMatrix.postRotate(rotateDegree, thumbSize / 2, thumbSize / 2);

        }
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageDrawable(new BitmapDrawable(this.getResources(),originalBitmap));
        imageView.setImageMatrix(drawMatrix);
    }
}
