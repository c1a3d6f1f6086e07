package com.quarorix.in.util;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;
import java.util.List;

/**
 * The lunar (Chinese) date of one day, with its solar and lunar holidays and the product's own
 * events. setTime chooses the day; the getters read it.
 */
public class LunarCalendar {

    public static final String[] LUNAR_MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八",
            "九", "十", "冬", "腊"};

    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DAY_UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    // month * 100 + day of the solar year
    private static final int[] SOLAR_HOLIDAY_DAYS = {101, 214, 308, 401, 501, 601, 910, 1001, 1225};
    private static final String[] SOLAR_HOLIDAY_NAMES = {"元旦", "情人节", "妇女节", "愚人节", "劳动节",
            "儿童节", "教师节", "国庆节", "圣诞节"};

    // lunar month * 100 + lunar day, leap months excluded
    private static final int[] LUNAR_HOLIDAY_DAYS = {101, 115, 505, 707, 815, 909, 1208};
    private static final String[] LUNAR_HOLIDAY_NAMES = {"春节", "元宵", "端午", "七夕", "中秋", "重阳",
            "腊八"};

    private final Calendar solar = Calendar.getInstance();
    private final ChineseCalendar lunar = new ChineseCalendar();

    public static LunarCalendar getInstance() {
        return new LunarCalendar();
    }

    public void setTime(long timeMillis) {
        solar.setTimeInMillis(timeMillis);
        // the lunar date of the same local calendar day
        lunar.clear();
        lunar.setTimeInMillis(timeMillis);
    }

    /**
     * 1 to 12.
     */
    public int getLunarMonth() {
        return lunar.get(ChineseCalendar.MONTH) + 1;
    }

    public int getLunarDay() {
        return lunar.get(ChineseCalendar.DAY_OF_MONTH);
    }

    private boolean isLeapMonth() {
        return lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
    }

    /**
     * "初一" to "三十".
     */
    public String getLunarDayName() {
        int day = getLunarDay();
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        return DAY_TENS[day / 10] + DAY_UNITS[day % 10 - 1];
    }

    public String getSolarHoliday() {
        int key = (solar.get(Calendar.MONTH) + 1) * 100 + solar.get(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < SOLAR_HOLIDAY_DAYS.length; i++) {
            if (SOLAR_HOLIDAY_DAYS[i] == key) {
                return SOLAR_HOLIDAY_NAMES[i];
            }
        }
        return null;
    }

    public String getLunarHoliday() {
        if (isLeapMonth()) {
            return null;
        }
        int month = getLunarMonth();
        int day = getLunarDay();
        // the last day of the twelfth month is New Year's Eve
        if (month == 12 && day == lunar.getActualMaximum(ChineseCalendar.DAY_OF_MONTH)) {
            return "除夕";
        }
        int key = month * 100 + day;
        for (int i = 0; i < LUNAR_HOLIDAY_DAYS.length; i++) {
            if (LUNAR_HOLIDAY_DAYS[i] == key) {
                return LUNAR_HOLIDAY_NAMES[i];
            }
        }
        return null;
    }

    /**
     * The name of the first event that falls on this day, or null.
     */
    public String getEventName(List<? extends EventInfo> events) {
        if (events == null) {
            return null;
        }
        for (EventInfo event : events) {
            if (event != null && event.isOn(solar)) {
                return event.name;
            }
        }
        return null;
    }

    /**
     * A dated event from the product: year, month and date as numeric strings ("2016", "09", "19").
     */
    public static class EventInfo {
        private String year;
        private String month;
        private String date;
        private String name;

        boolean isOn(Calendar day) {
            try {
                return Integer.parseInt(year.trim()) == day.get(Calendar.YEAR)
                        && Integer.parseInt(month.trim()) == day.get(Calendar.MONTH) + 1
                        && Integer.parseInt(date.trim()) == day.get(Calendar.DAY_OF_MONTH);
            } catch (RuntimeException e) {
                return false;
            }
        }
    }

    /**
     * One entry of the product's "holidayList".
     */
    public static class Holiday extends EventInfo {
    }
}
