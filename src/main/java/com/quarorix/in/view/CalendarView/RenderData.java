/*
 * Data passed to a renderer for one cell: drawing bounds, a selected flag and an optional tag.
 */
package com.quarorix.in.view.CalendarView;

import android.graphics.RectF;

public class RenderData {

    private Object tag;

    /**
     * Null until the first setBounds, which creates it; later calls reuse the same rectangle.
     */
    private RectF bounds;

    private boolean selected;

    public RectF getBounds() {
        return bounds;
    }

    public boolean isSelected() {
        return selected;
    }

    public Object getTag() {
        return tag;
    }

    public void setBounds(float left, float top, float right, float bottom) {
        if (bounds == null){
            bounds = new RectF();
        }
        bounds.set(left, top, right, bottom);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
