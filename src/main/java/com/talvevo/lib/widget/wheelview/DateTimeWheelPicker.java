/*
 * Date-and-time wheels opened on today at the current time, with getDateTime as another name for
 * getSelectedTime.
 */
package com.talvevo.lib.widget.wheelview;

import android.content.Context;

/**
 * Date and time wheels starting now.
 */
public class DateTimeWheelPicker extends WheelDateTimePicker {

    public DateTimeWheelPicker(Context context) {
        super(context);
    }

    /**
     * yyyy-MM-dd HH:mm
     */
    public String getDateTime() {
        return getSelectedTime();
    }
}
