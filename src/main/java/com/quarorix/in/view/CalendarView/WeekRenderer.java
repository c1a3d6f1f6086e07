/*
 * Draws a weekday name centered in its bounds, red for Saturday and Sunday and black otherwise,
 * using a 20dp center-aligned paint.
 */
package com.quarorix.in.view.CalendarView;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import com.quarorix.in.util.DeviceUtils;

import java.util.Calendar;

public class WeekRenderer implements Renderer<WeekDay> {

    protected Paint paint;

    public WeekRenderer() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(DeviceUtils.dpToPx(20));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
    }

    public void setTextSize(int size) {
        paint.setTextSize(size);
    }

    @Override
    public void onRender(Canvas canvas, WeekDay week) {
        if (week == null) {
            return;
        }
        if (week.getDayOfWeek() == Calendar.SUNDAY || week.getDayOfWeek() == Calendar.SATURDAY) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(Color.BLACK);
        }

        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Equals centerY minus half the sum of font top and bottom: bounds 0 to 100 with top -30
        // and bottom 8 give (100 - 8 + 30) / 2 = 61.
        float baseline = (week.getBounds().bottom + week.getBounds().top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        canvas.drawText(week.getName(), week.getBounds().centerX(), baseline, paint);
    }


}
