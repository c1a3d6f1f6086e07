package com.quarorix.in.entity;

import app.resources.DrawableRes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The icons a calendar day can carry: the icon of its holiday (Spring Festival, Valentine's Day,
 * Qixi, Christmas) and four general ones. Slot 0 of the edit panel is the day's own holiday icon,
 * or its day number when it has none.
 */
public class CalendarIconContract {

    private static final String[] HOLIDAY_NAMES = {"春节", "情人节", "七夕", "圣诞"};
    private static final int[] HOLIDAY_ICONS = {
            DrawableRes.lofterin_calendar_icon_chunjie,
            DrawableRes.lofterin_calendar_icon_qingren,
            DrawableRes.lofterin_calendar_icon_qixi,
            DrawableRes.lofterin_calendar_icon_shengdan};
    private static final int[] GENERAL_ICONS = {
            DrawableRes.lofterin_calendar_icon_birthday,
            DrawableRes.lofterin_calendar_icon_gift,
            DrawableRes.lofterin_calendar_icon_love,
            DrawableRes.lofterin_calendar_icon_star};

    /**
     * The icon of the day's holiday, or null when the day has none with an icon.
     */
    public static CalendarEditDisplay getHolidayIcon(CalendarDay day) {
        String holiday = day.getHoliday();
        if (holiday == null) {
            return null;
        }
        for (int i = 0; i < HOLIDAY_NAMES.length; i++) {
            if (holiday.contains(HOLIDAY_NAMES[i])) {
                return new CalendarEditDisplay(HOLIDAY_ICONS[i], 0);
            }
        }
        return null;
    }

    /**
     * Five entries: the day's holiday icon (or its day number), then the four general icons.
     */
    public static Collection<CalendarEditDisplay> getIcons(CalendarDay day) {
        List<CalendarEditDisplay> icons = new ArrayList<CalendarEditDisplay>();
        CalendarEditDisplay holiday = getHolidayIcon(day);
        if (holiday != null) {
            icons.add(holiday);
        } else {
            Integer dayOfMonth = day.getDayOfMonth();
            icons.add(new CalendarEditDisplay(0, dayOfMonth == null ? 0 : dayOfMonth));
        }
        for (int id : GENERAL_ICONS) {
            icons.add(new CalendarEditDisplay(id, 0));
        }
        return icons;
    }

    public static class CalendarEditDisplay {
        private final int drawableId;
        private final int dayOfMonth;

        CalendarEditDisplay(int drawableId, int dayOfMonth) {
            this.drawableId = drawableId;
            this.dayOfMonth = dayOfMonth;
        }

        public int getDrawableId() {
            return drawableId;
        }

        public boolean hasDrawable() {
            return drawableId != 0;
        }

        public int getDayOfMonth() {
            return dayOfMonth;
        }

        /**
         * The day shows this entry: its icon, or no icon for the day-number entry.
         */
        public boolean hasSelect(CalendarDay day) {
            return day.getDrawableId() == drawableId;
        }
    }
}
