/*
 * Receives a tapped calendar cell and its current render data.
 */
package com.quarorix.in.view.CalendarView;

public interface OnCellClickListener {
        public void onCellClick(CalendarItemView itemView, RenderData data);
    }
