/*
 * Supplies seven weekday header cells to a CalendarAdapter, Sunday first, each pairing a Calendar
 * DAY_OF_WEEK value with its one-character name.
 */
package com.quarorix.in.view;

import com.quarorix.in.view.CalendarView.CalendarAdapter;
import com.quarorix.in.view.CalendarView.RenderData;
import com.quarorix.in.view.CalendarView.WeekDay;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 提供 {@link CalendarAdapter } 所需的数据
 * */

public class WeekdayHeaderAdapter extends CalendarAdapter {

	private ArrayList<WeekDay> days = new ArrayList<>();
	private List<String> weekdayNames = new ArrayList<>();

	public WeekdayHeaderAdapter() {
		super();

		// Create repeatable weekday names
		weekdayNames.add("日");
		weekdayNames.add("一");
		weekdayNames.add("二");
		weekdayNames.add("三");
		weekdayNames.add("四");
		weekdayNames.add("五");
		weekdayNames.add("六");

		Calendar tempCal = Calendar.getInstance();
		// DAY_OF_WEEK 1 is Calendar.SUNDAY. Adding one day on each pass gives the values 1 to 7,
		// matching the names at indices 0 to 6.
		tempCal.set(Calendar.DAY_OF_WEEK, 1);

		for (int i=0; i<7; i++) {
			WeekDay day = new WeekDay();
			day.setDayOfWeek(tempCal.get(Calendar.DAY_OF_WEEK));
			day.setName(weekdayNames.get(i));
			days.add(day);
			tempCal.add(Calendar.DAY_OF_WEEK, 1);
		}
	}

	@Override
	public RenderData getItem(int position) {
		return getDay(position);
	}

	public WeekDay getDay(int position) {
		return days.get(position);
	}

	@Override
	public int getCount() {
		return days.size();
	}
}
