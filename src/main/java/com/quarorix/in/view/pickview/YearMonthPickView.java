/*
 * Holds two NumberPickers with equal weights in a horizontal row. The left one shows the years
 * list, and the right one is refilled from monthsPerYear each time the year changes. setValues
 * replaces a picker's range and strings in one step, and notifySelection reports both picker
 * values. Calls from code (setData, setSelection) do not report, because NumberPicker.setValue
 * does not call its change listener. setSelection checks against the years from setData, so it has
 * no effect before setData.
 */
package com.quarorix.in.view.pickview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * Two wheels side by side: the years, and the months of the chosen year. Every change of either
 * wheel is reported as (yearIndex, monthIndex).
 */
public class YearMonthPickView extends LinearLayout {

    public interface OnSelectListener {
        void onSelect(int yearIndex, int monthIndex);
    }

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private ArrayList<String> years = new ArrayList<>();
    private ArrayList<ArrayList<String>> monthsPerYear = new ArrayList<>();
    private OnSelectListener listener;

    public YearMonthPickView(Context context) {
        this(context, null);
    }

    public YearMonthPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = new NumberPicker(context);
        monthPicker = new NumberPicker(context);
        // Blocks focus to the pickers' inner text fields, so the values cannot be typed in.
        yearPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        monthPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // The year wheel stops at its first and last years; the month wheel keeps NumberPicker's
        // default wrapping.
        yearPicker.setWrapSelectorWheel(false);
        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        addView(yearPicker, lp);
        addView(monthPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A new year rebuilds the month wheel at its first month before reporting, so the
                // report always pairs the year with month index 0.
                showMonths(newVal, 0);
                notifySelection();
            }
        });
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                notifySelection();
            }
        });
    }

    /**
     * monthsPerYear.get(i) holds the months of years.get(i).
     */
    public void setData(ArrayList<String> years, ArrayList<ArrayList<String>> monthsPerYear) {
        this.years = years == null ? new ArrayList<String>() : years;
        this.monthsPerYear = monthsPerYear == null ? new ArrayList<ArrayList<String>>() : monthsPerYear;
        // Always restarts at the first year and its first month.
        setValues(yearPicker, this.years, 0);
        showMonths(0, 0);
    }

    public void setSelection(int yearIndex, int monthIndex) {
        // An out-of-range year is ignored. An out-of-range month is clamped by setValues instead.
        if (yearIndex < 0 || yearIndex >= years.size()) {
            return;
        }
        yearPicker.setValue(yearIndex);
        showMonths(yearIndex, monthIndex);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    private void showMonths(int yearIndex, int monthIndex) {
        // A year with no entry in monthsPerYear gets an empty month wheel.
        ArrayList<String> months = yearIndex < monthsPerYear.size()
                ? monthsPerYear.get(yearIndex) : new ArrayList<String>();
        setValues(monthPicker, months, monthIndex);
    }

    private static void setValues(NumberPicker picker, ArrayList<String> values, int selected) {
        // the displayed values must be cleared before the range shrinks below their length
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        // An empty list still leaves a one-value range 0..0, with no displayed strings.
        picker.setMaxValue(Math.max(0, values.size() - 1));
        if (!values.isEmpty()) {
            picker.setDisplayedValues(values.toArray(new String[values.size()]));
        }
        // Clamped to the list: 12 months with selected 15 gives 11. An empty list gives max(0,
        // -1), which is 0.
        picker.setValue(Math.max(0, Math.min(selected, values.size() - 1)));
    }

    private void notifySelection() {
        if (listener != null) {
            listener.onSelect(yearPicker.getValue(), monthPicker.getValue());
        }
    }
}
