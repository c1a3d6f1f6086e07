/*
 * Supplies seven weekday title entries, Sunday first, named with short names in the default
 * locale.
 */
package com.quarorix.in.view.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class WeekAdapter extends CalendarAdapter {

    private ArrayList<WeekDay> weekDays = new ArrayList<WeekDay>();

    public WeekAdapter() {
        Calendar calendar = Calendar.getInstance();
        // Moves to the Sunday of the current week; adding one day each pass then yields Sunday
        // through Saturday.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        WeekDay day;
        for (int i = 0; i < 7; i++) {
            day = new WeekDay();
            day.setDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
            day.setName(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale
                    .getDefault()));
            weekDays.add(day);
            calendar.add(Calendar.DAY_OF_WEEK, 1);
        }
    }

    @Override
    public RenderData getItem(int position) {
        return getWeekDay(position);
    }

    /**
     * Positions outside 0 to 6 throw from the list lookup.
     */
    public WeekDay getWeekDay(int position) {
        return weekDays.get(position);
    }

    @Override
    public int getCount() {
        return weekDays.size();
    }

}
