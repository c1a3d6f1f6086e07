/*
 * Hosts an inflated calendar layout made of a title row of seven weekday cells and rows of day
 * cells, and binds them to two adapters. Inflation runs in onFinishInflate, which creates the
 * default renderers before initViews so every cell gets a renderer; the setters that touch cells
 * or the container only take effect after it. Setting an adapter copies its items into cells by
 * position, and setting a renderer pushes it to every cell, falling back to the default when null.
 * Cell clicks are forwarded to one listener with the cell and its current data.
 */
package com.quarorix.in.view.CalendarView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import app.resources.LayoutRes;
import app.resources.StyleableRes;
import app.resources.ViewIds;

public class CalendarView extends RelativeLayout {

    /**
     * Day cells in layout order, row by row and left to right within a row, so position i here
     * matches adapter position i.
     */
    private ArrayList<CalendarItemView> items = new ArrayList<CalendarItemView>();
    private ArrayList<CalendarItemView> weekItems = new ArrayList<CalendarItemView>();

    private CalendarAdapter calendarAdapter;
    private CalendarAdapter weekAdapter;
    private DayRenderer dayRender;
    private DayRenderer defaultDayRender;
    private WeekRenderer weekRender;
    private WeekRenderer defaultWeekRender;
    private OnCellClickListener onCellItemClick;

    /**
     * Layout resource read from the layoutId attribute, defaulting to the built-in calendar
     * layout; only the attribute-taking constructors set it.
     */
    private int layoutId;
    private ViewGroup container;
    private View titleView;

    public CalendarView(Context context) {
        super(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, StyleableRes.CalendarView);
        layoutId = styledAttributes.getResourceId(StyleableRes.CalendarView_layoutId,
                LayoutRes.calendar_view);
        styledAttributes.recycle();
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, StyleableRes.CalendarView);
        layoutId = styledAttributes.getResourceId(StyleableRes.CalendarView_layoutId,
                LayoutRes.calendar_view);
        styledAttributes.recycle();
    }

    private void updateDayItems() {

        // Nothing to bind before inflation fills the cells or before an adapter is set.
        if (calendarAdapter == null || items.isEmpty()) {
            return;
        }

        int count = calendarAdapter.getCount();
        int itemSize = items.size();

        // Cells past the adapter's count get null data and draw nothing; for the rest, the adapter
        // item's selection becomes the cell's checked state.
        for (int i = 0; i < itemSize; i++) {
            if (i < count) {
                items.get(i).setRenderData(calendarAdapter.getItem(i));
                items.get(i).setChecked(calendarAdapter.getItem(i).isSelected());
            } else {
                items.get(i).setRenderData(null);
            }
        }
        if (count < items.size()) {
            for (int i = count; i < items.size(); i++) {
                items.get(i).setRenderData(null);
            }
        }
    }

    private void updateWeekItems() {
        if (weekAdapter == null || weekItems.isEmpty()) {
            return;
        }
        int count = weekAdapter.getCount();
        int itemSize = weekItems.size();

        for (int i = 0; i < itemSize; i++) {
            if (i < count) {
                weekItems.get(i).setRenderData(weekAdapter.getItem(i));
            } else {
                weekItems.get(i).setRenderData(null);
            }
        }
    }

    private Renderer getDayRender() {
        if (dayRender == null) {
            return defaultDayRender;
        } else {
            return dayRender;
        }
    }

    /**
     * Linear scan that compares calendar days, not exact millis, returning the first match or -1;
     * every item is cast to DayData, so the day adapter must supply DayData.
     */
    private int indexOfDate(long timeMillis) {
        if (calendarAdapter != null) {
            int count = calendarAdapter.getCount();
            DayData dayData;
            long dateMillis;
            for (int i = 0; i < count; i++) {
                dayData = (DayData) calendarAdapter.getItem(i);
                dateMillis = dayData.getTimeMillis();
                if (DateUtils.isSameDay(dateMillis, timeMillis)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public ArrayList<CalendarItemView> getItems() {
        return items;
    }

    /**
     * Seven cells per row, so index 15 gives 15 / 7 = 2.14, floored to row 2 (zero-based); -1 when
     * the date is not in the adapter.
     */
    public int getRowOfDate(long timeMillis) {
        int index = indexOfDate(timeMillis);
        if (index != -1) {
            double row = index / 7.0f;
            return (int) Math.floor(row);
        }
        return -1;
    }

    public Renderer getWeekRender() {
        if (weekRender == null) {
            return defaultWeekRender;
        } else {
            return weekRender;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The defaults must exist before initViews, because getDayRender and getWeekRender fall
        // back to them while the cells are set up.
        defaultDayRender = new DayRenderer();
        defaultWeekRender = new WeekRenderer();
        initViews();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setCalendarAdapter(CalendarAdapter calendarAdapter) {
        this.calendarAdapter = calendarAdapter;
        updateDayItems();
    }

    /**
     * Requires inflation, as container is null before it; only direct children carrying the row id
     * are resized, each to the same height.
     */
    public void setItemHeight(int height) {
        View v;
        LinearLayout row;
        for (int i = 0; i < container.getChildCount(); i++) {
            v = container.getChildAt(i);
            if (v instanceof LinearLayout && v.getId() == ViewIds.calendar_row) {
                row = (LinearLayout) v;
                ViewGroup.LayoutParams lp = row.getLayoutParams();
                lp.height = height;
                row.setLayoutParams(lp);
            }
        }
    }

    /**
     * Passing null restores the default day renderer on every cell.
     */
    public void setItemRender(DayRenderer itemRender) {
        dayRender = itemRender;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            items.get(i).setItemRender(getDayRender());
        }
        invalidate();
    }

    /**
     * Handlers are attached only to cells present now, so call after inflation. The field is read
     * at click time, so setting it again changes what existing handlers call; the data passed may
     * be null for cells past the adapter's count.
     */
    public void setOnCellItemClick(OnCellClickListener onCellItemClick) {
        this.onCellItemClick = onCellItemClick;
        for (final CalendarItemView item : items) {
            item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (CalendarView.this.onCellItemClick != null) {
                        CalendarView.this.onCellItemClick.onCellClick(item, item.getRenderData());
                    }
                }
            });
        }
    }

    /**
     * Requires inflation, like setItemHeight.
     */
    public void setTitleHeight(int height) {
        ViewGroup.LayoutParams lp = titleView.getLayoutParams();
        lp.height = height;
        titleView.setLayoutParams(lp);
    }

    /**
     * Passing null restores the default week renderer.
     */
    public void setTitleRender(WeekRenderer weekRender) {
        this.weekRender = weekRender;
        int size = weekItems.size();
        for (int i = 0; i < size; i++) {
            weekItems.get(i).setItemRender(getWeekRender());
        }
        invalidate();
    }

    public void setTitleVisible(boolean titleVisible) {
        if (titleView != null) {
            titleView.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setWeekAdapter(CalendarAdapter weekAdapter) {
        this.weekAdapter = weekAdapter;
        updateWeekItems();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, then added to this view at the end.
        container = (ViewGroup) inflater.inflate(layoutId, null, false);
        titleView = container.findViewById(ViewIds.cardDays);

        // Seven fixed title cells; the layout must define each of these ids as a CalendarItemView.
        weekItems.add((CalendarItemView) container.findViewById(ViewIds.cardDay1));
        weekItems.add((CalendarItemView) container.findViewById(ViewIds.cardDay2));
        weekItems.add((CalendarItemView) container.findViewById(ViewIds.cardDay3));
        weekItems.add((CalendarItemView) container.findViewById(ViewIds.cardDay4));
        weekItems.add((CalendarItemView) container.findViewById(ViewIds.cardDay5));
        weekItems.add((CalendarItemView) container.findViewById(ViewIds.cardDay6));
        weekItems.add((CalendarItemView) container.findViewById(ViewIds.cardDay7));
        int size = weekItems.size();
        for (int i = 0; i < size; i++) {
            weekItems.get(i).setItemRender(getWeekRender());
        }
        // Installs the built-in weekday names starting on Sunday, replacing any week adapter set
        // before inflation.
        setWeekAdapter(new WeekAdapter());

        View v;
        LinearLayout row;
        // Only direct children with the row id are scanned, and every child of such a row is cast
        // to CalendarItemView, so rows may hold nothing else.
        for (int i = 0; i < container.getChildCount(); i++) {
            v = container.getChildAt(i);
            if (v instanceof LinearLayout && v.getId() == ViewIds.calendar_row) {
                row = (LinearLayout) v;
                int cellSize = row.getChildCount();
                for (int j = 0; j < cellSize; j++) {
                    CalendarItemView item = (CalendarItemView) row.getChildAt(j);
                    item.setItemRender(getDayRender());
                    items.add(item);
                }
            }
        }
        addView(container);
    }
}
