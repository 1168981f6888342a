/*
 * Date-and-time wheels that open on today at the current time, adding nothing to
 * WheelDateTimePicker.
 */
package com.talvevo.lib.widget.wheelview;

import android.content.Context;

/**
 * Date and time wheels starting now; getSelectedTime() gives yyyy-MM-dd HH:mm.
 */
public class DateTimeWheelView extends WheelDateTimePicker {

    public DateTimeWheelView(Context context) {
        super(context);
    }
}
