/*
 * Lets the user edit the days of one calendar month. The month arrives through the intent as a
 * time and a list of CalendarDay items, and the edited list goes back as the activity result.
 * readIntentData must run before setupViews, because it builds the baseline copies and the adapter
 * that the calendar view is given. Tapping an in-month cell checks it and attaches one
 * CalendarEditView under its row; icon and text edits write straight into that cell's CalendarDay
 * and redraw the cell. Both ways out compare every day with its baseline through isDayChanged, to
 * decide whether to show a discard prompt or to bump the returned id.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.dialog.ConfirmPopup;

import com.quarorix.in.entity.CalendarDay;
import com.quarorix.in.entity.CalendarDayRender;
import com.quarorix.in.entity.CalendarIconContract;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.DeviceUtils;
import com.quarorix.in.view.CalendarEditView;
import com.quarorix.in.view.CalendarMonthAdapter;
import com.quarorix.in.view.CalendarView.CalendarItemView;
import com.quarorix.in.view.CalendarView.CalendarView;
import com.quarorix.in.view.CalendarView.DayData;
import com.quarorix.in.view.CalendarView.OnCellClickListener;
import com.quarorix.in.view.CalendarView.RenderData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CalendarEditActivity extends BaseTrackedActivity{

    private CalendarView calendarView;
    private CalendarMonthAdapter.DayRenderAdapter adapter;
    private CalendarEditView editView;
    private Calendar calendar;
    /**
     * Edited in place by the edit panel listeners; the same list backs the adapter and is returned
     * as the "items" result.
     */
    private ArrayList<CalendarDay> days;
    /**
     * Baseline taken from each incoming day's copy() before any edit; it has the same size and
     * order as days, which the index-by-index comparisons rely on.
     */
    private ArrayList<CalendarDay> originalDays;
    /**
     * Incoming "id" extra, -1 when absent; only a positive value is incremented and returned.
     */
    private int eventId;
    /**
     * First child of the calendar view; the edit panel is inserted among this group's children.
     */
    private ViewGroup monthContainer;

    /**
     * Offers a discard prompt only when at least one day differs from its baseline; otherwise, or
     * once the prompt is confirmed, it leaves through the normal back handling, and the prompt's
     * cancel button only closes the prompt.
     */
    @Override
    public void onBackPressed() {
        if(days == null || originalDays == null){
            super.onBackPressed();
        }
        boolean changed = false;
        int size = days.size();
        for (int i = 0; i < size; i++) {
            CalendarDay day = days.get(i);
            CalendarDay original = originalDays.get(i);
            if(isDayChanged(original, day)){
                changed = true;
                break;
            }
        }
        if(changed){
            final ConfirmPopup popup = new ConfirmPopup(this, null, "放弃编辑吗?","取消","确定");
            popup.showWithOkAndCancel(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                    // The qualified super call skips this override, so confirming does not scan or
                    // prompt again.
                    CalendarEditActivity.super.onBackPressed();
                }
            });
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.lofterin_calendar_edit);
        readIntentData();
        // readIntentData finishes when the time or the list is missing; views are not set up then,
        // since they need calendar and days.
        if(isFinishing()){
            return;
        }
        setupViews();
        ActivityUtils.trackEvent("inpin_imgreview_canlendardateedit_uv",false);
    }

    private void setupViews() {
        findViewById(ViewIds.nav_divide_line).setVisibility(View.GONE);
        TextView next = (TextView) findViewById(ViewIds.next_txt);
        next.setText("完成");
        next.setVisibility(View.VISIBLE);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same change scan as on back; a month with no edits returns its list without an
                // id.
                boolean changed = false;
                int size = days.size();
                for (int i = 0; i < size; i++) {
                    CalendarDay day = days.get(i);
                    CalendarDay original = originalDays.get(i);
                    if(isDayChanged(original, day)){
                        changed = true;
                        break;
                    }
                }
                Intent returnIntent = new Intent();
                // These keys match those read for request code 10 in
                // CalendarListActivity.onActivityResult.
                returnIntent.putExtra("items", days);
                returnIntent.putExtra("time",calendar.getTimeInMillis());
                // Only a positive incoming id is bumped, e.g. 5 becomes 6 when a day changed;
                // otherwise no "id" extra is put, the list screen reads -1 and the month's
                // identification stays as it was.
                if(eventId > 0 && changed){
                    ++eventId;
                    returnIntent.putExtra("id", eventId);
                }
                CalendarEditActivity.this.setResult(Activity.RESULT_OK, returnIntent);
                CalendarEditActivity.this.finish();
            }
        });
        TextView back = (TextView) findViewById(ViewIds.back_icon);
        back.setText("放弃");
        // Removes the back arrow drawables so the button shows only its text.
        back.setCompoundDrawables(null, null, null, null);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalendarEditActivity.this.onBackPressed();
            }
        });
        TextView tvTitle = (TextView) findViewById(ViewIds.nav_bar_title);
        SimpleDateFormat format = new SimpleDateFormat("yyyy年M月");
        tvTitle.setText(format.format(calendar.getTime()));
        calendarView = (CalendarView) findViewById(ViewIds.calendar_month);
        // Cell width is the screen width less 28dp, split over seven columns, and the height is
        // that width times 1.20202; e.g. 700px left over gives 100px cells 120px tall and a top
        // padding of 22px on inner_content.
        int width = DeviceUtils.getScreenWidth();
        width -= DeviceUtils.dpToPx(28);
        width = width / 7;
        float cellHeight = width * 1.20202f;
        calendarView.setItemHeight((int) cellHeight);
        View inner = findViewById(ViewIds.inner_content);
        inner.setPadding(0,(int) (width * 0.222222f),0,0);

        CalendarDayRender render = new CalendarDayRender(this);
        render.setSummaryTextColor(getResources().getColor(ColorRes.lofterin_normal_text_font));
        render.setMaxSummaryLength(3);
        render.setTitleTextColor(Color.BLACK);
        render.setTextSize(DeviceUtils.dpToPx(18));
        render.setSummaryTextSize(DeviceUtils.dpToPx(10));
        render.setSpaceFactor(0);
        render.setIconFactor(0.40404f, 0.352941f, 0.29798f, 0.210084f);
        calendarView.setItemRender(render);
        calendarView.setCalendarAdapter(adapter);
        calendarView.setTitleVisible(false);
        // Captured once here; attachEditView inserts the panel into this group.
        monthContainer = (ViewGroup) calendarView.getChildAt(0);
        calendarView.setOnCellItemClick(new OnCellClickListener() {
            @Override
            public void onCellClick(CalendarItemView cellView, RenderData renderData) {
                // Cells with no CalendarDay tag are ignored.
                if(renderData == null || renderData.getTag() == null){
                    return;
                }
                DayData dayData = (DayData) renderData;
                if(!dayData.isInMonth()){
                    // 选中了非本月的日期,不处理
                    return;
                }
                // 只能有一个日期选中
                for (CalendarItemView view : calendarView.getItems()) {
                    if(view != cellView){
                        view.setChecked(false);
                    }
                }
                // A second tap on the checked cell unchecks it and hides the panel.
                if(cellView.isChecked()){
                    // 已选中,取消选中
                    cellView.setChecked(false);
                    hideEditView();
                }else{
                    cellView.setChecked(true);
                    // The row from getRowOfDate plus 2 is passed on, and attachEditView turns it
                    // into a child index in monthContainer.
                    attachEditView(monthContainer, calendarView.getRowOfDate(dayData.getTimeMillis()) + 2);
                    final CalendarDay day = (CalendarDay) dayData.getTag();
                    editView.setDay(day);
                    // The listener is set again on each selection, bound to this cell's day and
                    // cell view.
                    editView.setOnEditListener(new CalendarEditView.OnEditListener() {
                        @Override
                        public void onIconSelected(CalendarIconContract.CalendarEditDisplay display) {
                            // A null selection clears the icon by storing drawable id 0.
                            day.setDrawableId(display == null ? 0 : display.getDrawableId());
                            cellView.invalidate();
                        }

                        @Override
                        public void onTextEdited(String text) {
                            day.setEvent(text);
                            cellView.invalidate();
                        }
                    });
                }
            }
        });
    }

    private void hideEditView() {
        if(editView != null){
            editView.hide();
        }
    }

    /**
     * Panel height is 0.309333 of the screen width, e.g. a 1080px screen gives 334px.
     */
    private CalendarEditView createEditView() {
        CalendarEditView view  = (CalendarEditView) LayoutInflater.from(this).inflate(LayoutRes.lofterin_calendar_edit_layout,null);
        view.setHeight((int) (DeviceUtils.getScreenWidth() * 0.309333f));
        return view;
    }

    private void readIntentData() {
        // -1 marks a missing time or id; onCreate checks isFinishing after this returns.
        long time = getIntent().getLongExtra("time", -1);
        eventId = getIntent().getIntExtra("id", -1);
        if(time == -1){
            finish();
            return;
        }
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        days = (ArrayList<CalendarDay>) getIntent().getSerializableExtra("items");
        if(days == null){
            finish();
            return;
        }
        originalDays = new ArrayList<CalendarDay>(days.size());
        for (CalendarDay day : days) {
            originalDays.add(day.copy());
        }
        adapter = new CalendarMonthAdapter.DayRenderAdapter(days);

    }

    /**
     * 绑定编辑面板到要显示的行
     * @param container 月份容器
     * @param row 显示面板的行(0, 1 ...)
     */
    private void attachEditView(ViewGroup container, int row) {
        // Created once when first needed and reused after that.
        if(editView == null){
            editView = createEditView();
        }
        // Already expanded at the requested row, so nothing is attached again.
        if(editView.isExpanded() && editView.getColumn() == row){
            // 就在这一行,不需要再次附加
            return;
        }
        // A panel that still has a parent is hidden, and a new panel is created instead of moving
        // the old one.
        if(editView.getParent() != null){
            hideEditView();
            editView = createEditView();
        }
        // Each CalendarEditView among the first row + 1 children shifts the insert index by one;
        // e.g. row 3 with an earlier panel at child 1 inserts at index 4.
        int count = row + 1;  // 包括row
        int position = row;
        for (int i = 0; i < count; i++) {
            if(monthContainer.getChildAt(i) instanceof CalendarEditView){
                position ++;
            }
        }

        container.addView(editView, position);
        editView.setColumn(row);
        editView.hideThenShow();
    }

    /**
     * Two days differ when their drawable ids differ or their events differ by equals; two null
     * events count as equal, while null and an empty string differ.
     */
    private boolean isDayChanged(CalendarDay original, CalendarDay day){
        if(original.getDrawableId() != day.getDrawableId()){
            return true;
        }
        if(original.getEvent() != null){
            if(!original.getEvent().equals(day.getEvent())){
                return true;
            }
        }else if(day.getEvent() != null){
            return true;
        }
        return false;
    }
}
