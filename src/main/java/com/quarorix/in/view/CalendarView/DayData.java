/*
 * Render data for one day cell: its day number, whether it belongs to the shown month, and the
 * instant CalendarView matches dates against.
 */
package com.quarorix.in.view.CalendarView;

import java.io.Serializable;

public class DayData extends RenderData implements Serializable {

    private Integer dayOfMonth;
    /**
     * Defaults to true; the month builder sets false for filler days.
     */
    private boolean inMonth = true;
    private long timeMillis;

    public void setDayOfMonth(Integer dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public void setInMonth(boolean inMonth) {
        this.inMonth = inMonth;
    }

    public Integer getDayOfMonth() {
        return dayOfMonth;
    }

    public boolean isInMonth() {
        return inMonth;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }
}
