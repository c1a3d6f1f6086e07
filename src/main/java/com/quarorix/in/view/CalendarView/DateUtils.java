/*
 * Compares two epoch-millisecond instants by calendar fields in the default time zone and locale.
 */
package com.quarorix.in.view.CalendarView;

import java.util.Calendar;

public class DateUtils {
    
    /**
     * True when year, month and day of month all match, so 00:10 and 23:50 of one local day count
     * as the same day whatever the hour.
     */
    public static boolean isSameDay(long timeMillis1, long timeMillis2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(timeMillis1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(timeMillis2);
        return cal1 != null && cal2 != null && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Like isSameDay but ignores the day of month.
     */
    public static boolean isSameMonth(long timeMillis1, long timeMillis2){
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(timeMillis1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(timeMillis2);
        return cal1 != null && cal2 != null && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
    }
}
