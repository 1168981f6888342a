/*
 * Not a view itself: the constructor builds five WheelViews in an equal-width horizontal row,
 * which getView returns. A start date that parses replaces only the year, month and day of the
 * current moment, so hour and minute still show the current time. One listener on the year and
 * month wheels keeps the day wheel's range in step, and getSelectedTime reads all five wheels.
 */
package com.talvevo.lib.widget.wheelview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Year, month, day, hour and minute wheels side by side. They start on the given date
 * (yyyy-MM-dd, today when null) at the current time, and give the choice as yyyy-MM-dd HH:mm.
 */
public class WheelDateTimePicker {

    private final LinearLayout view;
    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    private final WheelView hourWheel;
    private final WheelView minuteWheel;

    public WheelDateTimePicker(Context context) {
        this(context, null);
    }

    public WheelDateTimePicker(Context context, String date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            try {
                Calendar day = Calendar.getInstance();
                day.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
                calendar.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        // The year wheel spans ten years either side of the start year and never changes its
        // range.
        yearWheel = new WheelView(context, year - 10, year + 10, year);
        // Calendar months count from 0, while the wheel counts from 1.
        monthWheel = new WheelView(context, 1, 12, calendar.get(Calendar.MONTH) + 1);
        dayWheel = new WheelView(context, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        hourWheel = new WheelView(context, 0, 23, calendar.get(Calendar.HOUR_OF_DAY));
        minuteWheel = new WheelView(context, 0, 59, calendar.get(Calendar.MINUTE));

        // The day wheel ends at the chosen month's last day.
        NumberPicker.OnValueChangeListener monthChanged = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar month = Calendar.getInstance();
                // Day 1 exists in every month, so setting it cannot roll over into the next month
                // before the maximum is read; the wheel's month is turned back into Calendar's
                // 0-based month.
                month.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
                // NumberPicker lowers a current value that is above the new maximum, so day 31
                // becomes 30 when switching to a 30-day month.
                dayWheel.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        yearWheel.setOnValueChangedListener(monthChanged);
        monthWheel.setOnValueChangedListener(monthChanged);

        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        for (WheelView wheel : new WheelView[]{yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel}) {
            view.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public View getView() {
        return view;
    }

    public String getSelectedTime() {
        // For example, year Y, month 3, day 7, hour 9 and minute 5 give Y-03-07 09:05, with the
        // year padded to four digits.
        return String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d", yearWheel.getValue(), monthWheel.getValue(),
                dayWheel.getValue(), hourWheel.getValue(), minuteWheel.getValue());
    }
}
