/*
 * Serializable model of one calendar cell: the day's time and day of month, whether it belongs to
 * the shown month, a lunar label, a holiday label, an optional user event, an image string and an
 * icon drawable id. newInstance builds a day from renderer DayData through the lunar calendar and
 * stores the day as that DayData's tag. toDayRenderData builds a new tagged DayData from the day.
 * The display text prefers the event, then the holiday, then the lunar label.
 */
package com.quarorix.in.entity;

import android.text.TextUtils;

import com.quarorix.in.util.LunarCalendar;
import com.quarorix.in.view.CalendarView.DayData;

import java.io.Serializable;
import java.util.List;

public class CalendarDay implements Serializable {
    private long time;
    private String image;
    private int drawableId;
    private String lunar;
    private String holiday;
    private Integer dayOfMonth;
    private String event;
    private boolean isCurrentMonth = true;

    public CalendarDay() {
    }

    public static CalendarDay newInstance(DayData dayRenderData, List<? extends LunarCalendar.EventInfo> eventInfos) {
        CalendarDay calendarDay = new CalendarDay();
        calendarDay.setTime(dayRenderData.getTimeMillis());
        LunarCalendar calendar = LunarCalendar.getInstance();
        calendar.setTime(calendarDay.getTime());
        calendarDay.setDayOfMonth(dayRenderData.getDayOfMonth());
        calendarDay.setIsCurrentMonth(dayRenderData.isInMonth());
        calendarDay.setDayOfMonth(dayRenderData.getDayOfMonth());
        // The holiday label takes, in order, a matching event name, the solar holiday, then the
        // lunar holiday. If all are empty, holiday stays null.
        String summary = calendar.getEventName(eventInfos);
        if (TextUtils.isEmpty(summary)) summary = calendar.getSolarHoliday();
        String holidayName = calendar.getLunarHoliday();
        if (!TextUtils.isEmpty(summary)) {
            calendarDay.setHoliday(summary);
        } else if (!TextUtils.isEmpty(holidayName)) {
            calendarDay.setHoliday(holidayName);
        }
        String lunarName = calendar.getLunarDayName();
        // the first day of a lunar month shows the month name instead
        if (!TextUtils.isEmpty(lunarName) && lunarName.equals("初一")) {
            // Indexing with getLunarMonth() - 1 treats lunar months as counting from 1.
            lunarName = LunarCalendar.LUNAR_MONTH_NAMES[calendar.getLunarMonth() - 1] + "月";
        }

        calendarDay.setLunar(lunarName);
        // The icon lookup gets the day after its labels are set. When the lookup returns null,
        // drawableId keeps its default 0.
        CalendarIconContract.CalendarEditDisplay editDisplay = CalendarIconContract.getHolidayIcon(calendarDay);

        if (editDisplay != null) {
            calendarDay.setDrawableId(editDisplay.getDrawableId());
        }
        // Links the source DayData back to this day, as toDayRenderData does for the cells it
        // creates.
        dayRenderData.setTag(calendarDay);
        return calendarDay;
    }

    /**
     * A field-by-field copy. Strings and the Integer are immutable shared references, so setting
     * fields on the copy never alters the original.
     */
    public CalendarDay copy() {
        CalendarDay copy = new CalendarDay();
        copy.setTime(this.time);
        copy.setImage(image);
        copy.setDrawableId(drawableId);
        copy.setLunar(lunar);
        copy.setHoliday(holiday);
        copy.setDayOfMonth(dayOfMonth);
        copy.setEvent(event);
        copy.setIsCurrentMonth(isCurrentMonth());
        return copy;
    }

    public Integer getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(Integer dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public String getDisplaySummary() {
        // Only a null event falls through; an empty-string event still takes priority over the
        // holiday.
        if (getEvent() != null) {
            return getEvent();
        } else {
            return getOriSummary();
        }
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getEvent() {
        return event;
    }

    public String getHoliday() {
        return holiday;
    }

    public String getImage() {
        return image;
    }

    public String getLunar() {
        return lunar;
    }

    public String getOriSummary() {
        // An empty or null holiday falls back to the lunar label, which may itself be null.
        if (!TextUtils.isEmpty(getHoliday())) {
            return getHoliday();
        }
        return getLunar();
    }

    public long getTime() {
        return time;
    }

    public boolean isCurrentMonth() {
        return isCurrentMonth;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIsCurrentMonth(boolean currentMonth) {
        isCurrentMonth = currentMonth;
    }

    public void setLunar(String lunar) {
        this.lunar = lunar;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public DayData toDayRenderData() {
        DayData newDay = new DayData();
        newDay.setTimeMillis(time);
        newDay.setDayOfMonth(dayOfMonth);
        newDay.setInMonth(isCurrentMonth());
        newDay.setTag(this);
        return newDay;
    }
}
