/*
 * Draws one day cell of a calendar, for days of the shown month only. The title paint comes from
 * the base class and draws the day number, while a second paint draws the summary below it; both
 * are centred on the cell horizontally. Number and summary form one block centred vertically in
 * the cell, and an icon, when the day has one, takes the number's place at a position set by
 * fractions of the cell. The setters only store values, so they must be called before a render to
 * take effect.
 */
package com.quarorix.in.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.quarorix.in.view.CalendarView.DayData;
import com.quarorix.in.view.CalendarView.DayRenderer;

/**
 * Draws a calendar cell of the shown month: the day's icon (when it has one) or its day number,
 * with the day's summary (event, holiday or lunar day) below, cut to maxSummaryLength characters.
 * The icon factors place the icon in the cell: left, top, width and height as fractions of the
 * cell; the space factor is the gap between number and summary as a fraction of the cell height.
 */
public class CalendarDayRender extends DayRenderer {
    private final Context context;
    private final Paint summaryPaint;
    private int titleTextColor;
    /**
     * The default leaves every summary uncut.
     */
    private int maxSummaryLength = Integer.MAX_VALUE;
    private float spaceFactor;
    private float iconLeft;
    private float iconTop;
    private float iconWidth;
    private float iconHeight;

    public CalendarDayRender(Context context) {
        this.context = context;
        summaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        summaryPaint.setTextAlign(Paint.Align.CENTER);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSummaryTextColor(int color) {
        summaryPaint.setColor(color);
    }

    public void setTitleTextColor(int color) {
        this.titleTextColor = color;
    }

    public void setMaxSummaryLength(int maxSummaryLength) {
        this.maxSummaryLength = maxSummaryLength;
    }

    public void setSummaryTextSize(int size) {
        summaryPaint.setTextSize(size);
    }

    public void setSpaceFactor(float spaceFactor) {
        this.spaceFactor = spaceFactor;
    }

    public void setIconFactor(float left, float top, float width, float height) {
        this.iconLeft = left;
        this.iconTop = top;
        this.iconWidth = width;
        this.iconHeight = height;
    }

    @Override
    public void onRender(Canvas canvas, DayData dayData) {
        // Cells of neighbouring months stay empty.
        if (dayData == null || !dayData.isInMonth()) {
            return;
        }
        RectF bounds = dayData.getBounds();
        CalendarDay day = dayData.getTag() instanceof CalendarDay ? (CalendarDay) dayData.getTag() : null;
        String summary = day == null ? null : day.getDisplaySummary();
        // Example: with a maximum of 3, a five-character summary keeps its first three characters.
        if (summary != null && summary.length() > maxSummaryLength) {
            summary = summary.substring(0, maxSummaryLength);
        }

        float space = bounds.height() * spaceFactor;
        float titleSize = paint.getTextSize();
        // An absent or empty summary takes no height, so the day number alone is centred.
        float summarySize = summary == null || summary.isEmpty() ? 0 : summaryPaint.getTextSize();
        // Example: cell height 100, space factor 0.1, title size 30 and summary size 20 give a
        // block 60 high, so top is the centre minus 30.
        float top = bounds.centerY() - (titleSize + space + summarySize) / 2;

        Drawable icon = null;
        // A drawable id of 0 means the day has no icon.
        if (day != null && day.getDrawableId() != 0) {
            icon = context.getResources().getDrawable(day.getDrawableId());
        }
        if (icon != null) {
            // Example: in a 100x100 cell at (0, 0), factors 0.2, 0.1, 0.6 and 0.5 give the rect
            // (20, 10, 80, 60).
            Rect rect = new Rect(
                    (int) (bounds.left + bounds.width() * iconLeft),
                    (int) (bounds.top + bounds.height() * iconTop),
                    (int) (bounds.left + bounds.width() * (iconLeft + iconWidth)),
                    (int) (bounds.top + bounds.height() * (iconTop + iconHeight)));
            icon.setBounds(rect);
            icon.draw(canvas);
        } else {
            paint.setColor(titleTextColor);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting the negative ascent moves the baseline down so that the text's top sits
            // at top.
            canvas.drawText(String.valueOf(dayData.getDayOfMonth()), bounds.centerX(), top - fm.ascent, paint);
        }
        if (summarySize > 0) {
            Paint.FontMetrics fm = summaryPaint.getFontMetrics();
            // The summary starts below the title height and the gap; its space stays reserved when
            // an icon replaces the day number.
            canvas.drawText(summary, bounds.centerX(), top + titleSize + space - fm.ascent, summaryPaint);
        }
    }
}
