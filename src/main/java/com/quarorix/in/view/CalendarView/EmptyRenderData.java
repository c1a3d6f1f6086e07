/*
 * Render data with nothing beyond the shared bounds, selection and tag.
 */
package com.quarorix.in.view.CalendarView;

public class EmptyRenderData extends RenderData {
    public EmptyRenderData() {
        super();
    }
}
