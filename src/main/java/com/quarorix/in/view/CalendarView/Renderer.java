/*
 * Draws one cell's render data onto a canvas within its bounds.
 */
package com.quarorix.in.view.CalendarView;

import android.graphics.Canvas;

public interface Renderer<T extends RenderData> {
    void onRender(Canvas canvas, T data);
}
