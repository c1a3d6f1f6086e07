/*
 * A single calendar cell that draws itself by passing its RenderData to its Renderer on each draw,
 * and keeps a checked flag. Before drawing, the checked flag is written into the data's selected
 * flag and the data's bounds are set to the cell's full size, so renderers read both from the
 * data. Nothing is drawn until both a renderer and data are set.
 */
package com.quarorix.in.view.CalendarView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public class CalendarItemView extends View implements Checkable  {

    /**
     * Added to the drawable state while checked, so state-list backgrounds can show a checked
     * look.
     */
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private boolean checked = false;

    private Renderer itemRender;
    private RenderData renderData;

    public CalendarItemView(Context context) {
        super(context);
        init();
    }

    public CalendarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

    }

    public RenderData getRenderData() {
        return renderData;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(
                extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemRender != null && renderData != null) {
            // The checked flag wins over whatever selection the data carried, because it is copied
            // in on every draw.
            renderData.setSelected(checked);
            renderData.setBounds(0, 0, getWidth(), getHeight());
            itemRender.onRender(canvas, renderData);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setChecked(boolean checked) {
        // Redraws only when the value actually changes.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    public void setItemRender(Renderer itemRender) {
        this.itemRender = itemRender;
    }

    public void setRenderData(RenderData renderData) {
        // Null clears the cell, since onDraw then renders nothing.
        this.renderData = renderData;
        invalidate();
    }

    @Override
    public void toggle() {
        checked = !checked;
    }
}
