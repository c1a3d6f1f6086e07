/*
 * Draws a collage of photos, each clipped to one polygon slot of a template, and lets the user tap
 * a slot to frame it and open a bottom row of actions. setPositionList turns the template strings
 * into fractional polygons, and setImagePathList supplies one photo path per slot in the same
 * order. onDraw then decodes each photo on first need at roughly its slot's size and caches it in
 * a list indexed like the slots. A tap hit-tests the polygons, records the selected index and
 * shows the popup, whose buttons report that index or a filter key to the two listeners. Calls
 * that change the template, the photo paths or the layout size clear the cache so the photos are
 * decoded again.
 */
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
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.ItemBoundListener;
import app.camera.FilterQuery;
import app.callbacks.ItemActionListener;
import app.model.ImageInfo;

import com.ezxr.loftercam.R;
import com.netease.loftercam.entity.filters.FilterTable;

/**
 * A collage: each slot of a template (assets/template_layout.xml) shows one photo, centre-cropped
 * into the slot's polygon. The template's name holds the corners ("x,y" fractions separated by
 * spaces), its path the slots (corner indexes, slots separated by ";"). Slot n shows the n-th path.
 */
public class TouchSlotLayout extends FrameLayout {

    /**
     * Kept as the caller's list, not copied, so replaceSelectedImage writes into the caller's
     * list.
     */
    private List<String> imagePaths;
    /**
     * One array per slot holding x,y pairs as fractions of the view size, so a slot follows the
     * view when it is resized.
     */
    private List<float[]> slots = new ArrayList<>();
    /**
     * Decoded photos indexed by slot; a null entry is decoded on the next draw, and stays null
     * while its file cannot be read, so each draw tries that file again.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * When both sizes are above zero, onMeasure forces the view to exactly this size; otherwise
     * the parent's specs apply.
     */
    private int layoutWidth;
    private int layoutHeight;
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * @param touchable whether the slots take touches; a template preview passes false.
     */
    public TouchSlotLayout(Context context, boolean touchable) {
        // Also reached from layout inflation through the other constructor; both run setup, which
        // is where the paints get their colours and their density-scaled strokes.
        super(context);
        // The preview path, where touchable may be false and onTouchEvent then falls through to
        // the frame layout.
        setup(context, touchable);
    }

    private void setup(Context context, boolean touchable) {
        this.touchable = touchable;
        selectedPaint.setColor(0xFF14C77F);
        selectedPaint.setStyle(Paint.Style.STROKE);
        // Sizes are in dp: a 4 dp selection frame is 12 px at density 3, twice the 2 dp white
        // border.
        selectedPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        // A frame layout skips onDraw by default, and the slots are drawn only there.
        setWillNotDraw(false);
        emptyPaint.setColor(Color.LTGRAY);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    // Added for the collage editor (SingleModelActivity): a tapped slot is selected (framed)
    // and a popup at the bottom offers to replace its photo or to filter it.
    private boolean touchable;
    /**
     * -1 means no slot is selected; any other value indexes slots, bitmaps and imagePaths alike.
     */
    private int selectedSlot = -1;
    private boolean showSelectedState;
    private HorizontalScrollView popup;
    private ItemBoundListener popupSelectListener;
    private ItemActionListener popupFilterItemClickListener;
    private Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private float downY;

    /**
     * From a layout: the slots take touches.
     */
    public TouchSlotLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, true);
    }

    public void setOnPopupSelectListener(ItemBoundListener listener) {
        popupSelectListener = listener;
    }

    public void setOnPopupFilterItemClickListener(ItemActionListener listener) {
        popupFilterItemClickListener = listener;
    }

    public boolean getShowSelectedState() {
        return showSelectedState;
    }

    /**
     * False clears the selection and hides the popup.
     */
    public void setShowSelectedState(boolean show) {
        // True alone selects no slot; the frame appears only once selectedSlot points at one.
        showSelectedState = show;
        if (!show) {
            selectedSlot = -1;
            if (popup != null) {
                popup.setVisibility(View.GONE);
            }
        }
        invalidate();
    }

    public Bitmap getSelectedBitmap() {
        // May be null even with a selection, since the slot's photo is decoded only when it is
        // drawn.
        return selectedSlot >= 0 && selectedSlot < bitmaps.size() ? bitmaps.get(selectedSlot) : null;
    }

    /**
     * Replaces only the cached image, for example with a filtered copy, not the path; any later
     * cache clear decodes the file at the path again and drops this image.
     */
    public void setSelectedBitmap(Bitmap bitmap) {
        if (selectedSlot >= 0 && selectedSlot < bitmaps.size()) {
            bitmaps.set(selectedSlot, bitmap);
            invalidate();
        }
    }

    /**
     * The selected slot shows the photo at path from now on.
     */
    public void replaceSelectedImage(String path) {
        // No selection, no paths, or a selection past the end of the paths: nothing changes. path
        // must not be null, as equals is called on it.
        if (selectedSlot < 0 || imagePaths == null || selectedSlot >= imagePaths.size()) {
            return;
        }
        if (!path.equals(imagePaths.get(selectedSlot))) {
            imagePaths.set(selectedSlot, path);
        }
        if (selectedSlot < bitmaps.size()) {
            // Nulling the cache entry makes the next onDraw decode the new file at the slot's
            // size.
            bitmaps.set(selectedSlot, null);
        }
        invalidate();
    }

    /**
     * New size of the collage; the photos already decoded are kept.
     */
    public void updateSize(int width, int height) {
        // Unlike setLayoutSize, this keeps the cache, so photos sampled for the old size are
        // scaled into the new slots.
        layoutWidth = width;
        layoutHeight = height;
        requestLayout();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A preview view leaves touches to the frame layout, so it never selects a slot.
        if (!touchable) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Consuming the down is needed for this view to receive the matching up.
                return true;
            case MotionEvent.ACTION_UP:
                // A tap is an up within 10 dp of the down on each axis; at density 3 that is under
                // 30 px, so any longer move selects nothing.
                float slop = 10 * getResources().getDisplayMetrics().density;
                if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                    selectSlotAt((int) event.getX(), (int) event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void selectSlotAt(int x, int y) {
        // Slots are tried in list order, and the first polygon that holds the point wins where
        // polygons overlap.
        for (int i = 0; i < slots.size(); i++) {
            Path path = slotPath(i);
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            Region region = new Region();
            // The clip region is the path's bounds with left and top truncated and right and
            // bottom rounded up, so an edge pixel of the polygon is not cut off.
            region.setPath(path, new Region((int) bounds.left, (int) bounds.top,
                    (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom)));
            if (region.contains(x, y)) {
                selectedSlot = i;
                showSelectedState = true;
                showPopup();
                invalidate();
                return;
            }
        }
        // A tap outside every slot clears the selection and hides the popup.
        setShowSelectedState(false);
    }

    private Path slotPath(int index) {
        float[] slot = slots.get(index);
        Path path = new Path();
        // Built the same way as the path in onDraw, from fractions times the current view size, so
        // the hit test matches what is drawn.
        path.moveTo(slot[0] * getWidth(), slot[1] * getHeight());
        for (int j = 2; j < slot.length; j += 2) {
            path.lineTo(slot[j] * getWidth(), slot[j + 1] * getHeight());
        }
        path.close();
        return path;
    }

    /**
     * One row: the replace button, then each enabled preset filter by name.
     */
    private void showPopup() {
        // The row is built once and reused, so the enabled filter list is read only on the first
        // selection.
        if (popup == null) {
            Context context = getContext();
            popup = new HorizontalScrollView(context);
            popup.setBackgroundColor(0xCC000000);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            popup.addView(row);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            TextView replace = new TextView(context);
            replace.setId(R.id.slot_popup_replace);
            replace.setText(R.string.slot_popup_replace);
            replace.setTextColor(Color.WHITE);
            replace.setPadding(pad, pad, pad, pad);
            replace.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupSelectListener != null) {
                        // Reads selectedSlot at click time, so the listener gets the slot selected
                        // now, not the one selected when the row was built.
                        popupSelectListener.onItemBound(v, selectedSlot);
                    }
                }
            });
            row.addView(replace);
            List<FilterTable> filters = FilterQuery.queryPresetsEnabled();
            for (int i = 0; filters != null && i < filters.size(); i++) {
                final int position = i;
                FilterTable table = filters.get(i);
                // A filter is identified by its algorithm, or by its url when it has none.
                final String key = table.algorithm != null ? table.algorithm : table.url;
                TextView item = new TextView(context);
                item.setText(table.name);
                item.setTextColor(0xFF14C77F);
                item.setPadding(pad, pad, pad, pad);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupFilterItemClickListener != null) {
                            // position indexes the filter list queried when the row was built.
                            popupFilterItemClickListener.onItemAction(v, position, key);
                        }
                    }
                });
                row.addView(item);
            }
            // Added as a child at the bottom of this frame, so it covers the lower slots while
            // shown.
            addView(popup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM));
        }
        popup.setVisibility(View.VISIBLE);
    }

    public void setImagePathList(List<String> paths) {
        imagePaths = paths;
        // Cached photos belong to the old paths, so the cache is emptied.
        bitmaps.clear();
        invalidate();
    }

    /**
     * Reads the template's slots: each becomes a flat array x0,y0,x1,y1... of fractions.
     */
    public void setPositionList(ImageInfo template) {
        slots.clear();
        bitmaps.clear();
        // Example: a name of "0,0 0.5,0 1,0 0,1 0.5,1 1,1" and a path of "0,1,4,3;1,2,5,4" give
        // two slots, the left half [0,0, 0.5,0, 0.5,1, 0,1] and the right half.
        String[] corners = template.getName().trim().split("\\s+");
        for (String polygon : template.getPath().trim().split(";")) {
            String[] indexes = polygon.trim().split(",");
            float[] slot = new float[indexes.length * 2];
            for (int i = 0; i < indexes.length; i++) {
                // Each index selects a corner by its place in the space-separated name; an index
                // out of range or text that does not parse throws.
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
        // Photos were sampled for the old slot sizes, so they are decoded again at the new size.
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
            // Slots under one pixel wide or high, for example before layout when the view has zero
            // size, are skipped, so no photo is decoded at a useless size.
            if (bounds.width() < 1 || bounds.height() < 1) {
                continue;
            }

            Bitmap bitmap = getSlotBitmap(i, (int) bounds.width(), (int) bounds.height());
            canvas.save();
            canvas.clipPath(path);
            if (bitmap != null) {
                // The photo's centre part with the slot's aspect ratio fills the slot's bounding
                // box, and the clip trims it to the polygon.
                canvas.drawBitmap(bitmap, centreCrop(bitmap, bounds), bounds, bitmapPaint);
            } else {
                canvas.drawRect(bounds, emptyPaint);
            }
            canvas.restore();
            // Drawn after restore, so the border's stroke is not cut by the clip on the outer
            // side.
            canvas.drawPath(path, borderPaint);
            if (showSelectedState && i == selectedSlot) {
                canvas.drawPath(path, selectedPaint);
            }
        }
    }

    /**
     * The photo of slot index, decoded once at about the slot's size; null when there is no photo
     * for that slot or it cannot be read.
     */
    private Bitmap getSlotBitmap(int index, int slotWidth, int slotHeight) {
        // Pads the cache with nulls so that index can be read and set even when no photo has been
        // decoded yet.
        while (bitmaps.size() <= index) {
            bitmaps.add(null);
        }
        if (bitmaps.get(index) == null && imagePaths != null && index < imagePaths.size()) {
            String path = imagePaths.get(index);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass reads only the file's width and height, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // Doubles the sample while the image at half the next size still covers the slot on
            // both axes. A 4000x3000 photo in a 900x600 slot goes 1, 2, 4 and stops at 8, since
            // 500 < 900, decoding about 1000x750.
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
        // The larger ratio makes the crop fill the bounds on both axes. Bitmap 1000x750 and bounds
        // 450x600 give scale 0.8, w 563, h 750, left 218, top 0, so the crop is (218, 0, 781,
        // 750).
        float scale = Math.max(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
        int w = Math.round(bounds.width() / scale);
        int h = Math.round(bounds.height() / scale);
        int left = (bitmap.getWidth() - w) / 2;
        int top = (bitmap.getHeight() - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }
}
