/*
 * Builds the day entries for one month grid whose weeks start on Sunday, matching the weekday
 * titles. Days from the end of the previous month fill the first week, then each day of the month
 * follows, then days of the next month fill the last week, so the total is always a multiple of
 * seven, from 28 to 42. It works on clones of the given calendar, or of the current date when none
 * is given.
 */
package com.quarorix.in.view.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;

public class MonthDayBuilder {

    /**
     * Each build appends here without clearing and returns this same list.
     */
    protected ArrayList<DayData> days = new ArrayList<DayData>();

    private Calendar calendar;

    public MonthDayBuilder(Calendar cal){
        this.calendar = cal;
    }


    private DayData addDay() {
        DayData day = new DayData();
        days.add(day);
        return day;
    }

    /**
     * Sunday is 1 in Calendar, so a month starting on Wednesday (4) needs 3 leading days.
     */
    private static int leadingOffset(int day) {
        return day - 1;
    }

    /**
     * A month ending on Thursday (5) needs 7 - 5 = 2 trailing days.
     */
    private static int trailingOffset(int day) {
        return 7 - day;
    }

    //添加前一个月和下一个月的日期占位
    public ArrayList<DayData> buildMonthDays() {

        Calendar calendar = this.calendar != null ? (Calendar) this.calendar.clone() : Calendar.getInstance();

        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int leadingOffset = leadingOffset(calendar.get(Calendar.DAY_OF_WEEK));
        if (leadingOffset > 0) {
            Calendar previousMonth = (Calendar) calendar.clone();
            previousMonth.add(Calendar.MONTH, -1);
            // Starts that many days before the previous month's end: with 3 leading days and a
            // 31-day month, at day 29, giving 29, 30, 31.
            previousMonth.set(Calendar.DAY_OF_MONTH, previousMonth.getActualMaximum(Calendar.DAY_OF_MONTH)
                    - leadingOffset + 1);
            DayData data;
            for (int i = 0; i < leadingOffset; ++i) {
                data = addDay();
                data.setTimeMillis(((Calendar) previousMonth.clone()).getTimeInMillis());
                data.setDayOfMonth(previousMonth.get(Calendar.DAY_OF_MONTH));
                data.setInMonth(false);
                previousMonth.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        int start = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        int finish = calendar.get(Calendar.DAY_OF_MONTH) + 1;
        int actual;
        Calendar today;
        DayData day;
        for (int dayOfMonth = start; dayOfMonth < finish; ++dayOfMonth) {
            // Sets day N-1 and then adds one day on a clone to land on day N; day 0 resolves
            // leniently to the previous month's last day, so adding one still gives the 1st.
            actual = (dayOfMonth - 1);
            calendar.set(Calendar.DAY_OF_MONTH, actual);
            today = (Calendar) calendar.clone();
            today.add(Calendar.DATE, 1);
            day = addDay();
            day.setDayOfMonth(actual + 1);
            day.setInMonth(true);
            day.setTimeMillis(today.getTimeInMillis());
        }

        calendar = this.calendar != null ? (Calendar) this.calendar.clone() : Calendar.getInstance();
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        int trailingOffset = trailingOffset(calendar.get(Calendar.DAY_OF_WEEK));
        if (trailingOffset > 0) {
            Calendar nextMonth = (Calendar) calendar.clone();
            nextMonth.add(Calendar.MONTH, 1);
            nextMonth.set(Calendar.DATE, 1);
            for (int i = 0; i < trailingOffset; ++i) {
                day = addDay();
                day.setDayOfMonth(nextMonth.get(Calendar.DAY_OF_MONTH));
                day.setInMonth(false);
                day.setTimeMillis(nextMonth.getTimeInMillis());
                nextMonth.add(Calendar.DATE, 1);
            }
        }
        return this.days;
    }

}
