/*
 * Date-and-time wheels opened on the given yyyy-MM-dd date at the current time; getTime returns
 * the same text as getSelectedTime.
 */
package com.talvevo.lib.widget.wheelview;

import android.content.Context;

/**
 * Date and time wheels starting on the given date (yyyy-MM-dd).
 */
public class WheelTimePicker extends WheelDateTimePicker {

    public WheelTimePicker(Context context, String date) {
        super(context, date);
    }

    /**
     * yyyy-MM-dd HH:mm
     */
    public String getTime() {
        return getSelectedTime();
    }
}
