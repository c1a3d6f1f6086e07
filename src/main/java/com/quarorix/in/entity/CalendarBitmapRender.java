/*
 * Draws one calendar month into a fixed 2092 × 1225 ARGB bitmap. The constructor allocates the
 * bitmap and canvas and styles a weekday-header renderer and a day-cell renderer. renderBitmap
 * paints a white background, the year-month title, seven weekday headers and a 6 × 7 grid of day
 * cells. Each section is drawn after translating the canvas, and save/restore keeps the
 * translations from adding up. getBitmap returns a transparent bitmap until renderBitmap has run.
 */
package com.quarorix.in.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.resources.ColorRes;

import com.quarorix.in.view.CalendarMonthAdapter;
import com.quarorix.in.view.CalendarView.DayData;
import com.quarorix.in.view.CalendarView.EmptyRenderData;
import com.quarorix.in.view.CalendarView.Renderer;
import com.quarorix.in.view.CalendarView.WeekDay;
import com.quarorix.in.view.WeekdayHeaderAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarBitmapRender implements Renderer<EmptyRenderData> {

    public static final int WEEK_OF_DAY = 7;
    private Context context;
    private CalendarMonth calendarMonth;
    private int mWidth;
    private int mHeight;
    private Bitmap bitmap;
    private Canvas canvas;
    private EmptyRenderData renderData;
    private CalendarDayRender dayRender;
    private CalendarWeekRender weekRender;

    private float titleX, titleY, calendarWith, calendarHeight, weekItemH, left, calendarY;

    public CalendarBitmapRender(Context context, CalendarMonth calendarMonth) {
        this.context = context;
        this.calendarMonth = calendarMonth;
        // 2092 pixels wide in total. The grid takes 1876 of them, starting 110 in from the left.
        this.mWidth = 1376 + 716;
        this.mHeight = 1225;

        // Must run before any drawing, because the render methods read the offsets and grid size
        // it sets.
        configSize();
        bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        renderData = new EmptyRenderData();
        weekRender = new CalendarWeekRender();
        weekRender.setTextSize(48);
        weekRender.setWeekendColor(context.getResources().getColor(ColorRes.lofterin_calendar_color_red));
        weekRender.setWorkdayColor(Color.BLACK);
        dayRender = new CalendarDayRender(context);
        dayRender.setSummaryTextColor(Color.BLACK);
        dayRender.setTitleTextColor(Color.BLACK);
        dayRender.setTextSize(48);
        dayRender.setSummaryTextSize(20);
        dayRender.setSpaceFactor(0.069767F);
        dayRender.setIconFactor(0.2f, 0.372093F, 0.4f, 0.232558F);

    }

    private void configSize() {
        left = 110;
        titleX = 294 - 76;
        titleY = 78;
        calendarY = 222;
        weekItemH = 120;
        calendarWith = 1876;
        calendarHeight = 858;
    }

    @Override
    public void onRender(Canvas canvas, EmptyRenderData renderData) {
        canvas.drawColor(Color.WHITE);
        // The title is drawn at (218, 78) and the weekday headers at y 224. The grid starts at y
        // 342, one header height (120) below 222.
        canvas.save();
        canvas.translate(titleX, titleY);
        renderTitle(canvas);
        canvas.restore();
        canvas.save();
        canvas.translate(left, calendarY + 2);
        renderWeekTitle(canvas);
        canvas.restore();
        canvas.save();
        canvas.translate(left, calendarY + weekItemH);
        renderCalendar(canvas);
        canvas.restore();
    }

    private void renderCalendar(Canvas canvas) {
        CalendarMonthAdapter.DayRenderAdapter adapter =
                new CalendarMonthAdapter.DayRenderAdapter(calendarMonth.getCalendarDays());
        // Cells fill row by row, with index = row * 7 + column. For example, row 2, column 3 is
        // index 17, with left 1876 * 3 / 7 ≈ 804 and top 858 * 2 / 6 = 286. Indices at or beyond
        // the adapter's count leave their cells blank.
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                int index = i * 7 + j;
                if (index < adapter.getCount()) {
                    DayData day = adapter.getDay(index);
                    day.setBounds(
                            calendarWith * 1.0f * j / 7,
                            calendarHeight * 1.0f * i / 6,
                            calendarWith * 1.0f * (j + 1) / 7,
                            calendarHeight * 1.0f * (i + 1) / 6
                    );
                    dayRender.onRender(canvas, day);
                }
            }
        }
    }

    private void renderTitle(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(90);
        paint.setAntiAlias(true);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The formatter uses the default time zone, and the month pattern M has no leading zero.
        DateFormat dateFormat = new SimpleDateFormat("yyyy年M月");
        String dateTitle = dateFormat.format(new Date(calendarMonth.getMonthTime()));
        // drawText positions text by its baseline and fm.top is negative, so drawing at y =
        // -fm.top puts the top of the text at the translated origin.
        canvas.drawText(dateTitle, 0, -fm.top, paint);
    }

    private void renderWeekTitle(Canvas canvas) {
        WeekdayHeaderAdapter weekdayHeaderAdapter = new WeekdayHeaderAdapter();
        for (int i = 0; i < CalendarBitmapRender.WEEK_OF_DAY; i++) {
            WeekDay day = weekdayHeaderAdapter.getDay(i);
            // Each header cell is 1876 / 7 ≈ 268 wide and 120 tall, lining up with the grid's
            // columns below.
            day.setBounds(
                    calendarWith * i * 1.0f / 7,
                    0,
                    calendarWith * (i + 1) * 1.0f / 7,
                    weekItemH);

            weekRender.onRender(canvas, day);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void renderBitmap() {
        onRender(canvas, renderData);
    }
}
