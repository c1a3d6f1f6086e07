/*
 * Render data for a weekday title cell: its display name and its Calendar day-of-week constant,
 * with Sunday as 1.
 */
package com.quarorix.in.view.CalendarView;

public class WeekDay extends RenderData {

    private String name;

    private int dayOfWeek;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

}
