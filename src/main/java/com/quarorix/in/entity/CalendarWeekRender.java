/*
 * Draws one weekday title per call, in the weekend colour for Saturday and Sunday and in the
 * workday colour otherwise, then centres the name in the day's bounds. The setters change the
 * colour used from the next render on, with red and black as defaults.
 */
package com.quarorix.in.entity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.quarorix.in.view.CalendarView.WeekDay;
import com.quarorix.in.view.CalendarView.WeekRenderer;

import java.util.Calendar;

/**
 * Weekday title renderer whose weekend and workday colours are set by the caller.
 */
public class CalendarWeekRender extends WeekRenderer {
    private int weekendColor = Color.RED;
    private int workdayColor = Color.BLACK;

    public void setWeekendColor(int weekendColor) {
        this.weekendColor = weekendColor;
    }

    public void setWorkdayColor(int workdayColor) {
        this.workdayColor = workdayColor;
    }

    @Override
    public void onRender(Canvas canvas, WeekDay week) {
        // A null week draws nothing and leaves the paint colour unchanged.
        if (week == null) {
            return;
        }
        if (week.getDayOfWeek() == Calendar.SUNDAY || week.getDayOfWeek() == Calendar.SATURDAY) {
            paint.setColor(weekendColor);
        } else {
            paint.setColor(workdayColor);
        }
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // The baseline centres the glyph box vertically: with bounds top 0 and bottom 40 and font
        // metrics top -30 and bottom 8, (40 + 0 - 8 + 30) / 2 = 31, so the glyphs span 1 to 39
        // around the centre 20.
        float baseline = (week.getBounds().bottom + week.getBounds().top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        canvas.drawText(week.getName(), week.getBounds().centerX(), baseline, paint);
    }
}
