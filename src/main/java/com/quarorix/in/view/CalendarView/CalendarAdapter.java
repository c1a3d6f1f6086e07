/*
 * Supplies a cell count and per-position render data to CalendarView.
 */
package com.quarorix.in.view.CalendarView;

public abstract class CalendarAdapter {

    public abstract int getCount();

    public abstract RenderData getItem(int i);

}
