/*
 * Tests of the calendar start-month screen. The product's ext field is a JSON text holding a
 * begin, end and current year-month and a holiday list. The screen reads it from the shared
 * CalendarPickConfig and fills two NumberPicker wheels. On next it writes the chosen year and
 * month back into the config's title and subtitle, then starts PickerActivity. With no date range
 * in ext, next starts nothing.
 */
package com.quarorix.in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.NumberPicker;

import app.res.pick.CalendarPickConfig;
import app.resources.ViewIds;

import com.google.gson.Gson;
import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.picker.PickerActivity;
import com.quarorix.in.view.pickview.YearMonthPickView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import starts.PrintShopHost;

@RunWith(RobolectricTestRunner.class)
public class CalendarPickActivityTest {

    @Test
    public void theStartMonthOfTheProductGoesToThePicker() {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        // Years and months are strings, and months are zero-padded as "09", "03" and "06".
        String ext = "{\"beginDate\":{\"year\":\"2016\",\"month\":\"09\"},\"endDate\":{\"year\":\"2019\",\"month\":\"03\"},"
                + "\"currentDate\":{\"year\":\"2018\",\"month\":\"06\"},"
                + "\"holidayList\":[{\"year\":\"2018\",\"month\":\"06\",\"date\":\"21\",\"name\":\"夏至\"}]}";
        // toJson(ext) quotes and escapes the text, so ext arrives as a JSON string value rather
        // than as a nested object.
        ProductInfo info = new Gson().fromJson("{\"id\":106,\"productType\":5,\"name\":\"台历\",\"ext\":"
                + new Gson().toJson(ext) + "}", ProductInfo.class);
        // as the product page's "start" does for a calendar
        CalendarPickConfig config = (CalendarPickConfig) QuarorixInApplication.getInstance().switchProductType(5);
        // Set before the activity is built, because the screen reads the product from this config
        // when it starts.
        config.setProductInfo(info);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CalendarPickActivity.class)
                .putExtra("mode", 0).putExtra("productType", 5).putExtra("productId", "106");
        CalendarPickActivity activity = Robolectric.buildActivity(CalendarPickActivity.class, start).setup().get();

        // the wheels show the product's range and start at its current month
        YearMonthPickView wheels = (YearMonthPickView) activity.findViewById(ViewIds.calendar_pick_view);
        // The pick view's first child is the year wheel and its second is the month wheel.
        NumberPicker years = (NumberPicker) wheels.getChildAt(0);
        NumberPicker months = (NumberPicker) wheels.getChildAt(1);
        // There is one label per year from 2016 to 2019 inclusive, the begin and end years.
        assertEquals(Arrays.asList("2016年", "2017年", "2018年", "2019年"), Arrays.asList(years.getDisplayedValues()));
        // Value 2 is the index of 2018, the current year, in that list.
        assertEquals(2, years.getValue());
        // The month wheel's value is used as an index into its labels, so this checks the label
        // shown for the current month 06.
        assertEquals("6月", months.getDisplayedValues()[months.getValue()]);
        // The single entry in holidayList is parsed into the config.
        assertEquals(1, config.getHolidays().size());

        activity.findViewById(ViewIds.btn_next).performClick();

        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(5, picker.getIntExtra("productType", -1));
        // The chosen year and month are stored as text with the zero padding gone, so "06" becomes
        // "6".
        assertEquals("2018", config.getTitleText());
        assertEquals("6", config.getSubtitleText());
    }

    @Test
    public void nextDoesNothingWhenTheProductHasNoDateRange() {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        ProductInfo info = new Gson().fromJson("{\"id\":106,\"productType\":5,\"name\":\"台历\",\"ext\":\"\"}",
                ProductInfo.class);
        CalendarPickConfig config = (CalendarPickConfig) QuarorixInApplication.getInstance().switchProductType(5);
        config.setProductInfo(info);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CalendarPickActivity.class)
                .putExtra("mode", 0).putExtra("productType", 5).putExtra("productId", "106");
        CalendarPickActivity activity = Robolectric.buildActivity(CalendarPickActivity.class, start).setup().get();

        activity.findViewById(ViewIds.btn_next).performClick();

        // With an empty ext, no screen is started and this one stays open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
