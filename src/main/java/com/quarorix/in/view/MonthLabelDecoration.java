/*
 * Reserves a gap above each CalendarMonthView row and draws that month's year-month label into the
 * gap. Labels are drawn while headers are enabled, or while a positive alpha has been set, so they
 * can fade out after setDrawHeaders(false).
 */
package com.quarorix.in.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quarorix.in.util.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Item Decoration that draws a month label above each month view.
 */

public class MonthLabelDecoration extends RecyclerView.ItemDecoration {
    private Paint textPaint;
    private SimpleDateFormat monthFormat;
    private boolean drawHeaders;
    private int leftInset;
    /**
     * The last value passed to setAlpha. onDraw keeps drawing labels while it is above zero.
     */
    private int alpha;

    public MonthLabelDecoration() {
        textPaint = new Paint();
        textPaint.setTextSize(DeviceUtils.dpToPx(14));
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(false);
        // The pattern gives the year, then the month number without zero padding.
        monthFormat = new SimpleDateFormat("yyyy年M月");
        drawHeaders = true;
        leftInset = DeviceUtils.dpToPx(27);
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    /**
     * Paint.setColor also replaces the alpha, so setAlpha has to be called after setTextColor for
     * the fade level to apply.
     */
    public void setAlpha(int alpha1) {
        textPaint.setAlpha(alpha1);
        alpha = alpha1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The first month gets a 32 dp top gap and later months get 29 dp; the labels are drawn
        // into these gaps. Views of other types get no offset.
        if (view instanceof CalendarMonthView) {
            if (((CalendarMonthView) view).getIndex() == 0) {
                //First month gets a little more space on top
                outRect.set(0, DeviceUtils.dpToPx(32), 0, 0);
            } else {
                outRect.set(0, DeviceUtils.dpToPx(29), 0, 0);
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Draws the labels under the item views.
        if (drawHeaders || alpha>0) {
            drawMonthLabels(c,parent);
        }
    }

    public void setDrawHeaders(boolean drawHeaders) {
        this.drawHeaders = drawHeaders;
    }

    private void drawMonthLabels(Canvas canvas, RecyclerView recyclerView) {

        // Left edge of the labels
        int left = recyclerView.getPaddingLeft();

        // Draw labels
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = recyclerView.getChildAt(i);
            if (child instanceof CalendarMonthView) {
                CalendarMonthView view = (CalendarMonthView) child;
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
                // Baseline: the child's top minus its bottom margin, the font descent and 1 dp.
                // This keeps the text, descenders included, just above the row.
                int bottom = child.getTop() - params.bottomMargin - fontMetrics.bottom - DeviceUtils.dpToPx(1);

                // The x position is the RecyclerView's left padding plus the 27 dp inset and a
                // further 5 dp.
                canvas.drawText(monthFormat.format(new Date(view.getCalendarDisplayMonth().getData().getMonthTime())), left + leftInset + DeviceUtils.dpToPx(5), bottom, textPaint);
            }
        }
    }


}
