/*
 * Builds an hour wheel (0 to 23) and a minute wheel (0 to 59) side by side in a horizontal
 * LinearLayout, sharing the width equally. It is not a view itself, so the result of getView must
 * be added to a layout, and getTime reads both wheels.
 */
package com.talvevo.lib.widget.wheelview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Locale;

/**
 * Hour and minute wheels, starting at 00:00; getTime() gives HH:mm.
 */
public class TimeWheelPicker {

    private final LinearLayout view;
    private final WheelView hourWheel;
    private final WheelView minuteWheel;

    public TimeWheelPicker(Context context) {
        hourWheel = new WheelView(context, 0, 23, 0);
        minuteWheel = new WheelView(context, 0, 59, 0);
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.addView(hourWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        view.addView(minuteWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    public View getView() {
        return view;
    }

    /**
     * The hour wheel.
     */
    public WheelView getWheelView() {
        return hourWheel;
    }

    public String getTime() {
        // A fixed locale and zero padding give a stable text: hour 9 and minute 5 give 09:05.
        return String.format(Locale.CHINA, "%02d:%02d", hourWheel.getValue(), minuteWheel.getValue());
    }
}
