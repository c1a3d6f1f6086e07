/*
 * Checks the calendar editor. A month page of CalendarDay items is built from MonthDayBuilder for
 * February 2019 and passed in with time and id extras. One day is then tapped and given an icon
 * and a text. The result carries the same time, id 2 for the 1 passed in, and the edited list. A
 * start without the items extra makes the screen finish at once.
 */
package com.quarorix.in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import app.resources.DrawableRes;
import app.resources.ViewIds;

import com.quarorix.in.entity.CalendarDay;
import com.quarorix.in.view.CalendarView.CalendarView;
import com.quarorix.in.view.CalendarView.DayData;
import com.quarorix.in.view.CalendarView.MonthDayBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

import starts.PrintShopHost;

@RunWith(RobolectricTestRunner.class)
public class CalendarEditActivityTest {

    @Test
    public void editingADayReturnsItsIconAndEventWithANewId() {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        // the month page of February 2019, built as CalendarBuilder does
        Calendar month = Calendar.getInstance();
        // clear() drops the current time fields, so the month starts at midnight of the 1st in the
        // default time zone and the same millis come back on each run.
        month.clear();
        month.set(2019, Calendar.FEBRUARY, 1);
        ArrayList<CalendarDay> days = new ArrayList<>();
        int valentine = -1;
        // The built days include cells outside the month, so the index of the 14th is found
        // through isInMonth instead of being computed.
        for (DayData data : new MonthDayBuilder(month).buildMonthDays()) {
            CalendarDay day = CalendarDay.newInstance(data, null);
            if (data.isInMonth() && data.getDayOfMonth() == 14) {
                valentine = days.size();
            }
            days.add(day);
        }
        // the lunar calendar and the solar holidays name the days
        assertEquals("情人节", days.get(valentine).getHoliday());
        assertEquals(DrawableRes.lofterin_calendar_icon_qingren, days.get(valentine).getDrawableId());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarEditActivity.class)
                .putExtra("time", month.getTimeInMillis())
                .putExtra("id", 1)
                .putExtra("items", days);
        CalendarEditActivity activity = Robolectric.buildActivity(CalendarEditActivity.class, intent).setup().get();

        CalendarView calendarView = (CalendarView) activity.findViewById(ViewIds.calendar_month);
        // The view's items follow the same order as days, so the valentine index picks the cell
        // for the 14th.
        calendarView.getItems().get(valentine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the edit panel opens under the tapped row: a general icon and a text for the day
        activity.findViewById(ViewIds.radio_image1).performClick();
        ((EditText) activity.findViewById(ViewIds.input_text)).setText("纪念日");
        // Saving finishes the screen synchronously; no looper idle is needed before the checks.
        activity.findViewById(ViewIds.next_txt).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(month.getTimeInMillis(), result.getLongExtra("time", 0));
        // The id comes back as 2 for the 1 that was passed in.
        assertEquals(2, result.getIntExtra("id", -1));
        @SuppressWarnings("unchecked")
        ArrayList<CalendarDay> edited = (ArrayList<CalendarDay>) result.getSerializableExtra("items");
        // radio_image1 gives the birthday icon, replacing the holiday icon the day had before.
        assertEquals(DrawableRes.lofterin_calendar_icon_birthday, edited.get(valentine).getDrawableId());
        assertEquals("纪念日", edited.get(valentine).getEvent());
        // The next day keeps no event, so only the tapped item changed.
        assertNull(edited.get(valentine + 1).getEvent());
    }

    @Test
    public void aStartWithoutDaysClosesTheScreen() {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarEditActivity.class)
                .putExtra("time", System.currentTimeMillis());
        CalendarEditActivity activity = Robolectric.buildActivity(CalendarEditActivity.class, intent).setup().get();

        assertTrue(activity.isFinishing());
    }
}
