/*
 * Shows a year-and-month picker whose range comes from the current product's extension JSON, then
 * hands the chosen year and month on to the picker screen. onCreate parses the range into yearList
 * and monthLists, which must be filled before the views are built because setupPickView passes
 * them and the initial selection to the YearMonthPickView. The view's select callback keeps
 * selectedYearIndex and selectedMonthIndex in step with the user, and the next button reads them
 * back into the product config's title and subtitle. A broadcast receiver, registered for the
 * screen's whole lifetime, closes it when the pay action is broadcast.
 */
package com.quarorix.in.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.res.pick.CalendarPickConfig;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.quarorix.in.picker.PickerActivity;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.view.pickview.YearMonthPickView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarPickActivity extends BaseTrackedActivity {
    /**
     * Keys of the three date objects in the JSON root read by loadDateRange.
     */
    private static String BEGIN_DATE_KEY = "beginDate";
    private static String END_DATE_KEY = "endDate";
    private static String CURRENT_DATE_KEY = "currentDate";

    TextView titleView;
    View backView;
    View nextButton;
    YearMonthPickView calendarPickView;
    /**
     * Index of the highlighted year in yearList, and of the month within that year's own month
     * list rather than the calendar month; both stay 0 when the current date falls outside the
     * range.
     */
    int selectedYearIndex;
    int selectedMonthIndex;
    /**
     * yearList and monthLists run in parallel: monthLists.get(i) holds the month labels for
     * yearList.get(i), and the two are only ever appended together.
     */
    ArrayList<String> yearList = new ArrayList<>();
    ArrayList<ArrayList<String>> monthLists = new ArrayList<>();

    // Closes this screen when the pay broadcast arrives
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passing 0 for both transitions closes the screen with no exit animation.
            CalendarPickActivity.this.finish();
            CalendarPickActivity.this.overridePendingTransition(0,0);
        }
    };

    String defaultDateJson = "{\n" +
            "    \"beginDate\": {\n" +
            "        \"year\": \"2016\",\n" +
            "        \"month\": \"09\",\n" +
            "        \"date\": \"00\"\n" +
            "    },\n" +
            "    \"endDate\": {\n" +
            "        \"year\": \"2019\",\n" +
            "        \"month\": \"09\",\n" +
            "        \"date\": \"00\"\n" +
            "    },\n" +
            "    \"currentDate\": {\n" +
            "        \"year\": \"2018\",\n" +
            "        \"month\": \"06\",\n" +
            "        \"date\": \"00\"\n" +
            "    },\n" +
            "    \"holidayList\": [\n" +
            "        {\n" +
            "            \"year\": \"2016\",\n" +
            "            \"month\": \"09\",\n" +
            "            \"date\": \"19\",\n" +
            "            \"name\": \"春分\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"year\": \"2016\",\n" +
            "            \"month\": \"10\",\n" +
            "            \"date\": \"19\",\n" +
            "            \"name\": \"秋分\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"year\": \"2016\",\n" +
            "            \"month\": \"11\",\n" +
            "            \"date\": \"19\",\n" +
            "            \"name\": \"夏至\"\n" +
            "        }\n" +
            "    ]\n" +
            "}";

    // Builds the year list and the month list of each year from the product's date range
    private void loadDateRange() {
        try {

            // The JSON parsed here is the current product's ext string, which must hold beginDate,
            // endDate and currentDate objects whose year and month fields are strings.
            defaultDateJson = QuarorixInApplication.getInstance().getCurrentProduct().getProductInfo().getExt();
            JSONObject rootObject = new JSONObject(defaultDateJson);
            JSONObject beginDate = rootObject.getJSONObject(BEGIN_DATE_KEY);
            JSONObject endDate = rootObject.getJSONObject(END_DATE_KEY);
            JSONObject currentDate = rootObject.getJSONObject(CURRENT_DATE_KEY);
            // Values are strings with a leading zero, which parseInt accepts; a non-numeric value
            // throws NumberFormatException, and the JSONException handler below does not catch it.
            int beginYear = Integer.parseInt(beginDate.getString("year"));
            int beginMonth= Integer.parseInt(beginDate.getString("month"));

            int endYear = Integer.parseInt(endDate.getString("year"));
            int endMonth = Integer.parseInt(endDate.getString("month"));

            int currentYear = Integer.parseInt(currentDate.getString("year"));
            int currentMonth = Integer.parseInt(currentDate.getString("month"));

            // Only the first and last year are clipped and the years between get months 1 to 12.
            // For example, a begin month of 9 and an end month of 3 two years later give three
            // entries holding months 9-12, 1-12 and 1-3. If the end year is before the begin year,
            // both lists stay empty.
            for(int year=beginYear;year<=endYear;year++){
                int beginGivenMonth;
                int endGivenMonth;

                if(year==beginYear){
                    beginGivenMonth = beginMonth;
                }else{
                    beginGivenMonth = 1;
                }

                if(year==endYear){
                    endGivenMonth = endMonth;
                }else{
                    endGivenMonth = 12;
                }

                ArrayList<String> months = new ArrayList<>();
                for(int month = beginGivenMonth;month<=endGivenMonth;month++){
                    // Each label is the month number plus a one-character suffix, which the next
                    // button strips off again.
                    months.add(month+"月");
                    if(year==currentYear&&month==currentMonth){
                        // The month index counts from the first month listed for that year, not
                        // from January: with a begin month of 9, current month 11 in the begin
                        // year gives index 2.
                        selectedYearIndex = year-beginYear;
                        selectedMonthIndex = month-beginGivenMonth;
                    }
                }
                yearList.add(year+"年");
                monthLists.add(months);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Must run after loadDateRange, because setupPickView reads the lists and selection it fills.
     */
    private void initViews() {
        setContentView(LayoutRes.lofterin_calendar_pick_layout);

        titleView = (TextView) findViewById(ViewIds.nav_bar_title);
        backView = findViewById(ViewIds.back_icon);
        nextButton = findViewById(ViewIds.btn_next);

        titleView.setText("日历");
        setupPickView();
    }

    private void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty range the get calls below would throw IndexOutOfBoundsException.
                if (yearList.isEmpty()) {
                    return;
                }
                // The current product must be a CalendarPickConfig, or this cast throws
                // ClassCastException.
                CalendarPickConfig config = (CalendarPickConfig) QuarorixInApplication.getInstance().getCurrentProduct();
                config.setMonths(null);
                String year = yearList.get(selectedYearIndex);
                String month = monthLists.get(selectedYearIndex).get(selectedMonthIndex);
                // Dropping the last character removes the suffix added in loadDateRange, so the
                // config receives only the year and month numbers.
                config.setTitleText(year.substring(0 ,year.length()-1));
                config.setSubtitleText(month.substring(0,month.length()-1));
                Intent intent = new Intent(CalendarPickActivity.this,PickerActivity.class);
                // Copies every extra of the intent that opened this screen, so the caller's data
                // reaches PickerActivity unchanged.
                intent.putExtras(getIntent());
                startActivity(intent);
                ActivityUtils.trackEvent("inpin_canlendarstart_nextclick");
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setupPickView() {
        calendarPickView = (YearMonthPickView) findViewById(ViewIds.calendar_pick_view);
        calendarPickView.setData(yearList,monthLists);
        calendarPickView.setSelection(selectedYearIndex,selectedMonthIndex);
        calendarPickView.setOnSelectListener(new YearMonthPickView.OnSelectListener() {
            @Override
            public void onSelect(int yearIndex, int monthIndex) {
                // Keeps the indices current so that the next button submits what is shown rather
                // than the initial selection.
                selectedYearIndex = yearIndex;
                selectedMonthIndex = monthIndex;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The date lists are built first, because initViews hands them to the pick view.
        loadDateRange();
        initViews();
        bindListeners();
        ActivityUtils.trackEvent("inpin_calendarstart_uv",false);
        IntentFilter intentFilter = new IntentFilter("com.quarorix.in.pay");
        // This registration is paired with the unregister in onDestroy.
        registerReceiver(finishReceiver,intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field after unregistering makes sure unregisterReceiver runs at most once.
        if(finishReceiver!=null){
            unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }
}
