package com.netease.loftercam.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import app.model.ImageInfo;

/**
 * A collage: each slot of a template (assets/template_layout.xml) shows one photo, centre-cropped
 * into the slot's polygon. The template's name holds the corners ("x,y" fractions separated by
 * spaces), its path the slots (corner indexes, slots separated by ";"). Slot n shows the n-th path.
 */
public class TouchSlotLayout extends FrameLayout {

    private List<String> imagePaths;
    private List<float[]> slots = new ArrayList<>();
    private List<Bitmap> bitmaps = new ArrayList<>();
    private int layoutWidth;
    private int layoutHeight;
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * @param touchable whether the slots take touches; a template preview passes false.
     */
    public TouchSlotLayout(Context context, boolean touchable) {
        super(context);
        setWillNotDraw(false);
        emptyPaint.setColor(Color.LTGRAY);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setImagePathList(List<String> paths) {
        imagePaths = paths;
        bitmaps.clear();
        invalidate();
    }

    /**
     * Reads the template's slots: each becomes a flat array x0,y0,x1,y1... of fractions.
     */
    public void setPositionList(ImageInfo template) {
        slots.clear();
        bitmaps.clear();
        String[] corners = template.getName().trim().split("\\s+");
        for (String polygon : template.getPath().trim().split(";")) {
            String[] indexes = polygon.trim().split(",");
            float[] slot = new float[indexes.length * 2];
            for (int i = 0; i < indexes.length; i++) {
                String[] xy = corners[Integer.parseInt(indexes[i].trim())].split(",");
                slot[2 * i] = Float.parseFloat(xy[0]);
                slot[2 * i + 1] = Float.parseFloat(xy[1]);
            }
            slots.add(slot);
        }
        invalidate();
    }

    public void setLayoutSize(int width, int height) {
        layoutWidth = width;
        layoutHeight = height;
        bitmaps.clear();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (layoutWidth > 0 && layoutHeight > 0) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        for (int i = 0; i < slots.size(); i++) {
            float[] slot = slots.get(i);
            Path path = new Path();
            path.moveTo(slot[0] * width, slot[1] * height);
            for (int j = 2; j < slot.length; j += 2) {
                path.lineTo(slot[j] * width, slot[j + 1] * height);
            }
            path.close();
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            if (bounds.width() < 1 || bounds.height() < 1) {
                continue;
            }

            Bitmap bitmap = getSlotBitmap(i, (int) bounds.width(), (int) bounds.height());
            canvas.save();
            canvas.clipPath(path);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, centreCrop(bitmap, bounds), bounds, bitmapPaint);
            } else {
                canvas.drawRect(bounds, emptyPaint);
            }
            canvas.restore();
            canvas.drawPath(path, borderPaint);
        }
    }

    /**
     * The photo of slot index, decoded once at about the slot's size; null when there is no photo
     * for that slot or it cannot be read.
     */
    private Bitmap getSlotBitmap(int index, int slotWidth, int slotHeight) {
        while (bitmaps.size() <= index) {
            bitmaps.add(null);
        }
        if (bitmaps.get(index) == null && imagePaths != null && index < imagePaths.size()) {
            String path = imagePaths.get(index);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= slotWidth && options.outHeight / (sample * 2) >= slotHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            bitmaps.set(index, BitmapFactory.decodeFile(path, options));
        }
        return bitmaps.get(index);
    }

    /**
     * The part of the bitmap with the slot's aspect ratio, taken from its centre.
     */
    private static Rect centreCrop(Bitmap bitmap, RectF bounds) {
        float scale = Math.max(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
        int w = Math.round(bounds.width() / scale);
        int h = Math.round(bounds.height() / scale);
        int left = (bitmap.getWidth() - w) / 2;
        int top = (bitmap.getHeight() - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }
}
