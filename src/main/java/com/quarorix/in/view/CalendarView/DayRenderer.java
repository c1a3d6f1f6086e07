/*
 * Draws a day cell's number centered in its bounds, gray when selected and black otherwise.
 */
package com.quarorix.in.view.CalendarView;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import com.quarorix.in.util.DeviceUtils;

public class DayRenderer implements Renderer<DayData> {

    protected Paint paint;

    public DayRenderer() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(false);
    }

    public void setTextSize(int size) {
        paint.setTextSize(size);
    }

    @Override
    public void onRender(Canvas canvas, DayData dayData) {
        if (dayData == null){
            return;
        }
        if(dayData.isSelected()){
            paint.setColor(Color.GRAY);
        }else{
            paint.setColor(Color.BLACK);
        }

        paint.setTextSize(DeviceUtils.dpToPx(20));
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();

        // Centers the text box vertically: with font top -30 and bottom 8, (8 + 30) / 2 = 19, so
        // baseline = centerY + 19 - 8 = centerY + 11. Bounds must already be set, as
        // CalendarItemView does before rendering.
        float baseline = dayData.getBounds().centerY() + (fontMetricsInt.bottom - fontMetricsInt.top) / 2 - fontMetricsInt.bottom;

        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(dayData.getDayOfMonth()), dayData.getBounds().centerX(), baseline, paint);
    }

}
